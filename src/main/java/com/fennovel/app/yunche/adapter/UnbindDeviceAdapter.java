/*
 * Lists devices by vehicle name and IMEI, each row with an unbind icon. Tapping the icon reports
 * the row's position to the activity's MyOnItemClick callback, which performs the unbinding.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.yunche.activity.UnbindDeviceActicity;

import java.util.List;

public class UnbindDeviceAdapter extends  BaseAdapter {
    private Context mContext;
    private List<Device> mDevice;
    UnbindDeviceActicity.MyOnItemClick myOnItemClick;


    public UnbindDeviceAdapter(List<Device> mDevice, Context mContext,UnbindDeviceActicity.MyOnItemClick myOnItemClick ) {
        this.mContext = mContext;
        this.mDevice = mDevice;
        this.myOnItemClick = myOnItemClick;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return mDevice == null ? 0 : mDevice.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevice == null ? null : mDevice.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so no listener or text carries over from a
        // recycled view.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_unbind_device, null);
        TextView tvName = (TextView) mView.findViewById(R.id.tvName);
        ImageView tvUnbind = (ImageView) mView.findViewById(R.id.tvUnbind);
        TextView tvImei = (TextView) mView.findViewById(R.id.tvImei);
        Device device =  mDevice.get(position);
        tvName.setText(device.vehicleName);
        tvImei.setText(device.imei);
        tvUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback may be null, in which case the tap does nothing.
                if (myOnItemClick != null) {
                    myOnItemClick.onClick(position);
                }
            }
        });

        return mView;
    }


}
