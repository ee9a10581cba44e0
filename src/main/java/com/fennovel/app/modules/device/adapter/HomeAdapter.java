/*
 * Supplies vehicle names from a list of Device objects to a list view, one text row per device.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {

    private ArrayList<Device> mDevices;
    private Context mContext;

    public HomeAdapter(Context context, ArrayList<Device> devices){
        mContext = context;
        mDevices = devices;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, and getItem then returns null.
        return mDevices == null ? 0 : mDevices.size();
    }

    @Override
    public Device getItem(int position) {
        return mDevices == null ? null : mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and the passed-in convertView is not reused; item
        // IDs are simply positions.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop_home_fragment, null);
        TextView textName = (TextView)convertView.findViewById(R.id.textName);
        textName.setText(mDevices.get(position).vehicleName);
        return convertView;
    }
}
