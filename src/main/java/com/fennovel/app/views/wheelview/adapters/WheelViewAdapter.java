/*
 * Contract for a wheel's data source: it builds or reuses item views by index, reports the item
 * count, supplies an empty-slot view and accepts DataSetObserver registrations.
 */
package com.fennovel.app.views.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {


    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * 获取 数据
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取 item 数量
     */
    int getItemsCount();

    View getEmptyItem(View convertView, ViewGroup parent);
}
