/*
 * Lists devices for selection, with each row showing the device IMEI beside a radio button whose
 * checked state mirrors the device's isSelected(). A null list yields zero rows and a null item.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;

import java.util.List;

public class DeviceSelectAdapter extends BaseAdapter {

    private List<Device> mBatterySetting;

    private Context mContext;
    private int mFlag = 0;

    public DeviceSelectAdapter(List<Device> batteryType, Context ctx, int f) {
        this.mContext = ctx;
        this.mBatterySetting = batteryType;
        mFlag = f;
    }

    @Override
    public int getCount() {
        return mBatterySetting == null ? 0 : mBatterySetting.size();
    }

    @Override
    public Object getItem(int position) {
        return mBatterySetting == null ? null : mBatterySetting.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_select, null);
        RadioButton ibSelect = convertView.findViewById(R.id.ibSelect);
        // The radio button is made non-clickable so it only displays state. To change it, update
        // the Device's selection and refresh the adapter.
        ibSelect.setClickable(false);
        Device device = mBatterySetting.get(position);

        ibSelect.setChecked(device.isSelected());
        TextView tvName = convertView.findViewById(R.id.tvName);
        tvName.setText(device.imei);
        return convertView;
    }
}
