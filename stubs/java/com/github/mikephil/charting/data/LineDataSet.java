// Stand-in for MPAndroidChart's LineDataSet: the entries of one line and how it is drawn - a straight
// polyline (every mode is drawn straight), optional fill below it, circles at the points and the
// formatted values above them. Dashes, cubic intensity, the horizontal highlight line and legend form
// settings are accepted and not drawn.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineDataSet implements ILineDataSet {
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Entry> mValues;
    private int mColor = 0xff8ceaff, mCircleColor = 0xff8ceaff, mCircleHoleColor = 0xffffffff;
    private int mValueTextColor = 0xff000000, mFillColor = 0xff8ceaff, mHighLightColor = 0xffbb7373;
    private float mLineWidth = 1, mCircleRadius = 4, mCircleHoleRadius = 2, mValueTextSize = 17;
    private boolean mDrawCircleHole = true, mDrawFilled, mHighlightEnabled = true;
    private Drawable mFillDrawable;
    private IValueFormatter mValueFormatter;

    /**
     * Only one of the library's modes exists here.
     */
    public enum Mode {
        CUBIC_BEZIER
    }

    /**
     * The label is dropped here; the library keeps it for the legend.
     */
    public LineDataSet(List<Entry> values, String label) {
        mValues = new ArrayList<>(values);
    }

    public void setValues(List<Entry> values) {
        mValues = new ArrayList<>(values);
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public void setMode(Mode mode) {
    }

    public void setCubicIntensity(float intensity) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }

    public void setFormLineWidth(float width) {
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
    }

    public void setFormSize(float size) {
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Stored as given; the library clamps the width to between 0.2 and 10 dp.
     */
    public void setLineWidth(float widthDp) {
        mLineWidth = widthDp;
    }

    public void setCircleRadius(float radiusDp) {
        mCircleRadius = radiusDp;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setCircleHoleRadius(float radiusDp) {
        mCircleHoleRadius = radiusDp;
    }

    public void setCircleColorHole(int color) {
        mCircleHoleColor = color;
    }

    public void setValueTextSize(float sizeDp) {
        mValueTextSize = sizeDp;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    /** Draws this set at the pixel positions (xs, ys) of its entries; {@code bottom} is the chart floor. */
    public void draw(Canvas canvas, float[] xs, float[] ys, float bottom, ViewPortHandler viewPortHandler) {
        if (xs.length == 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < xs.length; i++) {
            if (i == 0) {
                line.moveTo(xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        if (mDrawFilled) {
            Path fill = new Path(line);
            fill.lineTo(xs[xs.length - 1], bottom);
            fill.lineTo(xs[0], bottom);
            fill.close();
            if (mFillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                mFillDrawable.setBounds((int) xs[0], 0, (int) Math.ceil(xs[xs.length - 1]), (int) bottom);
                mFillDrawable.draw(canvas);
                canvas.restore();
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mFillColor & 0x55ffffff);
                canvas.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineWidth * DP);
        mPaint.setColor(mColor);
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mValueTextSize * DP);
        for (int i = 0; i < xs.length; i++) {
            mPaint.setColor(mCircleColor);
            canvas.drawCircle(xs[i], ys[i], mCircleRadius * DP, mPaint);
            if (mDrawCircleHole) {
                mPaint.setColor(mCircleHoleColor);
                canvas.drawCircle(xs[i], ys[i], mCircleHoleRadius * DP, mPaint);
            }
            Entry e = mValues.get(i);
            // The formatter is always given data set index 0 here; the library passes the set's
            // real index.
            String text = mValueFormatter != null ? mValueFormatter.getFormattedValue(e.getY(), e, 0, viewPortHandler)
                    : String.format(Locale.US, "%.1f", e.getY());
            mPaint.setColor(mValueTextColor);
            canvas.drawText(text, xs[i], ys[i] - (mCircleRadius + 4) * DP, mPaint);
        }
    }
}
