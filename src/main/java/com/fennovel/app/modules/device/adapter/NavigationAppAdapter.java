/*
 * Lists map apps as rows of icon and name taken from MapAppBean entries; setData swaps in a new
 * list and refreshes the rows.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.MapAppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the installed map apps offered for navigation: icon and name.
 */
public class NavigationAppAdapter extends BaseAdapter {
    private final Context mCtx;
    private List<MapAppBean> mDatas = new ArrayList<>();

    public NavigationAppAdapter(Context context) {
        mCtx = context;
    }

    public void setData(List<MapAppBean> datas) {
        // A null list becomes empty, so getCount returns zero instead of failing.
        mDatas = datas == null ? new ArrayList<MapAppBean>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.device_navigation_app_item, parent, false);
        }
        // bean.drawable is used as a drawable resource id and bean.name as the label; a recycled
        // row is refilled from the bean at its new position.
        MapAppBean bean = mDatas.get(position);
        ((ImageView) convertView.findViewById(R.id.navigation_app_icon)).setImageResource(bean.drawable);
        ((TextView) convertView.findViewById(R.id.navigation_app_name)).setText(bean.name);
        return convertView;
    }
}
