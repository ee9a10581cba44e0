/*
 * Turns a list of maps into grid cells, each showing an image from the entry's "icon" resource id
 * and a label from its "text" string; a null list gives an empty grid.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * Menu grid of the device panel: each entry holds an "icon" drawable id and a "text" label.
 */
public class HomeGridAdapter extends BaseAdapter {
    private final List<HashMap<String, Object>> mDatas;
    private final Context mCtx;
    private final GridView mGridView;

    public HomeGridAdapter(List<HashMap<String, Object>> datas, Context context, GridView gridView) {
        // Kept by reference, so changes to the caller's list show once the grid refreshes.
        mDatas = datas;
        mCtx = context;
        mGridView = gridView;
    }

    @Override
    public int getCount() {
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
            // The grid's own context is used when the caller's is not there yet.
            Context ctx = mCtx != null ? mCtx : mGridView.getContext();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.device_home_grid_item, parent, false);
        }
        // Each entry must hold an Integer under "icon": a missing value fails when unboxed for
        // setImageResource, and a value of another type fails the cast.
        HashMap<String, Object> item = mDatas.get(position);
        ((ImageView) convertView.findViewById(R.id.home_grid_item_img)).setImageResource((Integer) item.get("icon"));
        ((TextView) convertView.findViewById(R.id.home_grid_item_text)).setText((String) item.get("text"));
        return convertView;
    }
}
