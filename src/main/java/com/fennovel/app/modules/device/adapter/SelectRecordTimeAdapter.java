package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.views.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

/**
 * Wheel of record durations. The current item is drawn at maxSize, the others at minSize; the
 * record screen resizes the created views (getTestViews) while the wheel turns.
 */
public class SelectRecordTimeAdapter extends AbstractWheelTextAdapter {
    private final ArrayList<String> mList;
    private final int mMaxSize, mMinSize;
    /**
     * Fixed at construction, so getItem always enlarges the initial index; while the wheel turns,
     * the record screen resizes views through getTestViews.
     */
    private final int mCurrentItem;
    private final ArrayList<View> mTestViews = new ArrayList<>();

    public SelectRecordTimeAdapter(Context context, ArrayList<String> list, int currentItem, int maxSize, int minSize) {
        super(context);
        mList = list;
        mCurrentItem = currentItem;
        mMaxSize = maxSize;
        mMinSize = minSize;
    }

    @Override
    public CharSequence getItemText(int index) {
        return mList.get(index);
    }

    public ArrayList<View> getTestViews() {
        return mTestViews;
    }

    /**
     * Suffix added to the item texts; the durations already carry their unit, so it is empty.
     */
    public String getType() {
        return "";
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Only a TextView is reused; any other recycled view is replaced.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : null;
        if (tv == null) {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            // Padding is in pixels, not dp.
            tv.setPadding(0, 12, 0, 12);
            tv.setTextColor(Color.parseColor("#333333"));
            // Only newly created views are collected, so each appears once; the list is never
            // cleared.
            mTestViews.add(tv);
        }
        tv.setText(getItemText(index) + getType());
        // setTextSize takes sp, so a maxSize of 18 draws at 18sp.
        tv.setTextSize(index == mCurrentItem ? mMaxSize : mMinSize);
        return tv;
    }

    @Override
    public int getItemsCount() {
        return mList.size();
    }
}
