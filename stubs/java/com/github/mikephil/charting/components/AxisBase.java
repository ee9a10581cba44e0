// Stand-in for MPAndroidChart's AxisBase: range, label step and count, colours and label formatter of
// a chart axis. An unset minimum or maximum follows the data (NaN here).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Locale;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMinimum = Float.NaN;
    public float mAxisMaximum = Float.NaN;
    private float mGranularity = 1;
    private boolean mDrawGridLines = true;
    private int mAxisLineColor = 0xff808080, mGridColor = 0xffc8c8c8, mLabelCount = 6;
    private IAxisValueFormatter mFormatter;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** The stand-in always spreads the labels evenly from minimum to maximum, as with force = true. */
    public void setLabelCount(int count, boolean force) {
        // No upper bound here; the library also caps the count at 25.
        mLabelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    /** The formatter set, or one writing the value with up to one decimal. */
    public IAxisValueFormatter getValueFormatter() {
        if (mFormatter == null) {
            mFormatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return value == (int) value ? String.valueOf((int) value) : String.format(Locale.US, "%.1f", value);
                }
            };
        }
        return mFormatter;
    }
}
