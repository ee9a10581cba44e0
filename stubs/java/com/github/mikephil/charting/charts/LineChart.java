// Stand-in for MPAndroidChart's LineChart: a view that keeps its LineData and draws it plainly - the
// left axis labels and grid, the x axis labels (bottom or top), each data set as a polyline, the
// highlighted value with a vertical line and the marker. It shows at most the visible x range from
// the x moved to, and can be dragged sideways; a tap selects the nearest value of the first data
// set. It does not zoom or animate, and draws no description, legend, borders or grid background.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDp;
    private LineData mData;
    private OnChartGestureListener mGestureListener;
    private OnChartValueSelectedListener mSelectedListener;
    private boolean mTouchEnabled = true, mDragEnabled = true, mDragged;
    private float mVisibleRange = Float.NaN, mViewX = Float.NEGATIVE_INFINITY, mLastX, mDownX;
    private Highlight mHighlight;
    private MarkerView mMarker;
    // The frame of the last draw: content box and x / y ranges.
    private float mLeft, mTop, mRight, mBottom, mX0, mXRange, mY0, mYRange;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDp = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * mDp);
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectedListener = listener;
    }

    /**
     * Does nothing here, and neither do setDrawBorders, setScaleEnabled and setPinchZoom below; in
     * the library these turn the grid background, the border, zooming and pinch zoom on or off.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** No animation in the stand-in: the chart is drawn complete at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /**
     * Only maxXRange is kept, because this chart cannot zoom; the library also uses minXRange as a
     * limit on zooming in.
     */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleRange = maxXRange;
        invalidate();
    }

    /** Shows the visible range from x on (as far as the data reaches). */
    public void moveViewToX(float xValue) {
        mViewX = xValue;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
        invalidate();
    }

    /** Highlights a value without telling the listener. */
    public void highlightValue(Highlight highlight) {
        mHighlight = highlight;
        invalidate();
    }

    /** Highlights the value at x of a data set and tells the listener; a wrong set index clears it. */
    public void highlightValue(float x, float y, int dataSetIndex) {
        ILineDataSet set = mData == null ? null : mData.getDataSetByIndex(dataSetIndex);
        mHighlight = set == null ? null : new Highlight(x, y, dataSetIndex);
        invalidate();
        if (mSelectedListener == null) {
            return;
        }
        Entry e = set == null ? null : nearest(set, x);
        if (e == null) {
            mSelectedListener.onNothingSelected();
        } else {
            mSelectedListener.onValueSelected(e, mHighlight);
        }
    }

    private static Entry nearest(ILineDataSet set, float x) {
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best;
    }

    private float px(float x) {
        return mLeft + (x - mX0) / mXRange * (mRight - mLeft);
    }

    private float py(float y) {
        return mBottom - (y - mY0) / mYRange * (mBottom - mTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        int sets = mData == null ? 0 : mData.getDataSetCount();
        for (int s = 0; s < sets; s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }
        xMin = Float.isNaN(mXAxis.mAxisMinimum) ? xMin : mXAxis.mAxisMinimum;
        xMax = Float.isNaN(mXAxis.mAxisMaximum) ? xMax : mXAxis.mAxisMaximum;
        mY0 = Float.isNaN(mAxisLeft.mAxisMinimum) ? yMin : mAxisLeft.mAxisMinimum;
        yMax = Float.isNaN(mAxisLeft.mAxisMaximum) ? yMax : mAxisLeft.mAxisMaximum;
        mYRange = yMax > mY0 ? yMax - mY0 : 1;
        mXRange = Float.isNaN(mVisibleRange) ? xMax - xMin : Math.min(mVisibleRange, xMax - xMin);
        mXRange = mXRange > 0 ? mXRange : 1;
        mX0 = Math.max(xMin, Math.min(mViewX, xMax - mXRange));
        boolean xTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mLeft = 48 * mDp;
        mRight = getWidth() - 16 * mDp;
        mTop = (xTop ? 24 : 16) * mDp;
        mBottom = getHeight() - (xTop ? 8 : 24) * mDp;
        // Left axis: evenly spaced labels with grid lines, and the axis line.
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // The right axis is never drawn here, even when enabled, unlike the library, which draws
        // it by default.
        int count = mAxisLeft.getLabelCount();
        for (int i = 0; mAxisLeft.isEnabled() && i < count; i++) {
            float v = mY0 + mYRange * i / (count - 1), y = py(v);
            mPaint.setColor(mAxisLeft.getGridColor());
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(mLeft, y, mRight, y, mPaint);
            }
            mPaint.setColor(mAxisLeft.getTextColor());
            canvas.drawText(mAxisLeft.getValueFormatter().getFormattedValue(v, mAxisLeft), mLeft - 4 * mDp, y + 4 * mDp, mPaint);
        }
        if (mAxisLeft.isEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(mLeft, mTop, mLeft, mBottom, mPaint);
        }
        // X axis labels at each granularity step of the visible range.
        mPaint.setTextAlign(Paint.Align.CENTER);
        float step = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1;
        for (float v = (float) Math.ceil(mX0 / step) * step; mXAxis.isEnabled() && v <= mX0 + mXRange; v += step) {
            mPaint.setColor(mXAxis.getGridColor());
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px(v), mTop, px(v), mBottom, mPaint);
            }
            mPaint.setColor(mXAxis.getTextColor());
            canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(v, mXAxis), px(v),
                    xTop ? mTop - 8 * mDp : mBottom + 16 * mDp, mPaint);
        }
        canvas.save();
        canvas.clipRect(mLeft, 0, mRight + 8 * mDp, mBottom);
        for (int s = 0; s < sets; s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            float[] xs = new float[set.getEntryCount()], ys = new float[xs.length];
            for (int i = 0; i < xs.length; i++) {
                xs[i] = px(set.getEntryForIndex(i).getX());
                ys[i] = py(set.getEntryForIndex(i).getY());
            }
            ((LineDataSet) set).draw(canvas, xs, ys, mBottom, mViewPortHandler);
        }
        canvas.restore();
        ILineDataSet set = mHighlight == null ? null : mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set instanceof LineDataSet && ((LineDataSet) set).isHighlightEnabled()) {
            Entry e = nearest(set, mHighlight.getX());
            float x = e == null ? -1 : px(e.getX());
            if (e != null && x >= mLeft && x <= mRight) {
                mPaint.setColor(((LineDataSet) set).getHighLightColor());
                canvas.drawLine(x, mTop, x, mBottom, mPaint);
                if (mMarker != null) {
                    mMarker.refreshContent(e, mHighlight);
                    mMarker.draw(canvas, x, py(e.getY()));
                }
            }
        }
    }

    /**
     * Long press, double tap, fling and pinch are not recognised here, so those listener callbacks
     * never run, unlike in the library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDragged = false;
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mDragged |= Math.abs(event.getX() - mDownX) > 8 * mDp;
                if (mDragged && mDragEnabled && mRight > mLeft) {
                    float dx = event.getX() - mLastX;
                    mViewX = mX0 - dx / (mRight - mLeft) * mXRange;
                    invalidate();
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, dx, 0);
                    }
                }
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragged && mData.getDataSetCount() > 0 && mRight > mLeft) {
                    // A tap looks only at the first data set and selects its nearest value, even
                    // when that value is already highlighted; the library picks the closest value
                    // among all sets, and tapping the highlighted value again clears it.
                    Entry e = nearest(mData.getDataSetByIndex(0), mX0 + (event.getX() - mLeft) / (mRight - mLeft) * mXRange);
                    if (e != null) {
                        highlightValue(e.getX(), e.getY(), 0);
                    }
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(event);
                    }
                }
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, mDragged ? ChartTouchListener.ChartGesture.DRAG
                            : ChartTouchListener.ChartGesture.SINGLE_TAP);
                }
                break;
        }
        return true;
    }
}
