package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The fence circle drawn over the map: centre (mCx, mCy) and radius mRadius in pixels, labelled with
 * the radius in metres (mRadiusText). The screen sets the fields, then redraws.
 */
public class FenceView extends View {
    private static final int COLOR = 0xff1e88e5;
    public float mCx;
    public float mCy;
    public float mRadius;
    /**
     * The radius in whole metres, used only for the label.
     */
    public int mRadiusText;
    private float mLabelY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public FenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the label follow the user's font size setting.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Fixes the centre at (mCx, mCy): the centre mark and the label are placed from it. */
    public void setXY() {
        // The label sits 8dp above the centre. This must be called again after mCx or mCy change,
        // or the label keeps its old height.
        mLabelY = mCy - 8 * mDensity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a radius, or while the centre is still at (0, 0).
        if (mRadius <= 0 || (mCx == 0 && mCy == 0)) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        // The same blue as COLOR, but with 0x33 alpha for the translucent area.
        mPaint.setColor(0x331e88e5);
        canvas.drawCircle(mCx, mCy, mRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(COLOR);
        canvas.drawCircle(mCx, mCy, mRadius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // Fill style again, in full colour, for the centre dot.
        canvas.drawCircle(mCx, mCy, 4 * mDensity, mPaint);
        canvas.drawText(mRadiusText + "m", mCx, mLabelY, mPaint);
    }
}
