package com.fennovel.app.views.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters whose items are one-line centred texts. Subclasses give the count
 * and getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** The text of the item at index. */
    public abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A TextView given back by the wheel is reused; anything else is replaced by a new one.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText(getItemText(index));
        textView.setTextColor(0xFF585858);
        textView.setGravity(Gravity.CENTER);
        // 18 in the default unit, scaled pixels.
        textView.setTextSize(18);
        textView.setLines(1);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // No empty item is made; whatever is passed in comes back, null included.
        return convertView;
    }

    /** Nothing is told of changes: a wheel shows new items when it is given the adapter again. */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
