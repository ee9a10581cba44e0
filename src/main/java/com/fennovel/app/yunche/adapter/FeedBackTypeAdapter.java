/*
 * Supplies feedback-type rows to a list or spinner, with each row showing the type's name. The
 * list is held by reference, and a null list gives zero rows and a null item.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.yunche.entity.FeedBackType;

import java.util.List;

public class FeedBackTypeAdapter extends BaseAdapter {

    private List<FeedBackType> mFeedBackType;

    private Context mContext;
    private int mFlag = 0;

    public FeedBackTypeAdapter(List<FeedBackType> batteryType, Context ctx, int f) {
        this.mContext = ctx;
        this.mFeedBackType = batteryType;
        mFlag = f;
    }

    @Override
    public int getCount() {
        return mFeedBackType == null ? 0 : mFeedBackType.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeedBackType == null ? null : mFeedBackType.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and overwrites convertView, so no view state is reused
        // between positions.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feed_back_type, null);
        TextView tvType = convertView.findViewById(R.id.tvType);
        tvType.setText(mFeedBackType.get(position).getName());
        return convertView;
    }
}
