// Stand-in for MPAndroidChart's Highlight: a selected value (at x) of one data set.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float mX;
    private final int mDataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        // Unlike the library's Highlight, this one does not keep y.
        mX = x;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }
}
