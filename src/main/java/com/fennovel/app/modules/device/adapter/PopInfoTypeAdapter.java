/*
 * Feeds a ListView-style widget with a list of strings, one text row each, inflated from a
 * single-line layout. getCount and getItem treat a null list as empty.
 */
package com.fennovel.app.modules.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;

import java.util.List;

/**
 * 车辆信息类型
 */
public class PopInfoTypeAdapter extends BaseAdapter {

    private Context mCtx;
    private List<String> mType;

    public PopInfoTypeAdapter(Context mCtx, List<String> mType) {
        this.mCtx = mCtx;
        this.mType = mType;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for an item.
        return mType == null ? 0 : mType.size();
    }

    @Override
    public Object getItem(int i) {
        return mType == null ? null : mType.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call. With a null root, the layout's own root layout_
        // attributes are not applied.
        view = LayoutInflater.from(mCtx).inflate(R.layout.item_lv_vehicle_info_type, null);
        TextView tv_type = view.findViewById(R.id.tv_type);
        String s = mType.get(i);
        tv_type.setText(s);
        return view;
    }

}
