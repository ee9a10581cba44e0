/*
 * Shows a list of strings as one text row each, using the list passed to the constructor as it is.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;

import java.util.List;

/**
 * One text row per choice of a bottom pop menu.
 */
public class PopAdapter extends BaseAdapter {
    private final List<String> mDatas;
    private final Context mCtx;

    public PopAdapter(List<String> datas, Context context) {
        // The list is kept, not copied, so later changes by its owner appear once the list view
        // refreshes.
        mDatas = datas;
        mCtx = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the menu shows empty.
        return mDatas == null ? 0 : mDatas.size();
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
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.pop_menu_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.pop_menu_item_text)).setText(mDatas.get(position));
        return convertView;
    }
}
