/*
 * Draws a battery outline with a side cap and a charge bar whose width follows the clamped power.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery icon whose body is filled to the given charge: green above 20%, red at or below.
 */
public class BatteryView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPower;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** power: 0 (empty) to 1 (full); values outside are clamped. */
    public void setPower(float power) {
        mPower = Math.max(0f, Math.min(1f, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The stroke is a tenth of the height and never below 1 px.
        float stroke = Math.max(1f, h / 10f);
        float capW = w / 10f;
        float bodyW = w - capW;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.GRAY);
        // The outline is inset by half a stroke because a stroke straddles the rectangle edge.
        canvas.drawRect(stroke / 2, stroke / 2, bodyW - stroke / 2, h - stroke / 2, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bodyW, h / 3, w, h * 2 / 3, mPaint);
        // Exactly 0.2 counts as low and draws red.
        mPaint.setColor(mPower > 0.2f ? Color.rgb(0x4b, 0xde, 0x1c) : Color.RED);
        float inset = stroke * 1.5f;
        // The fill starts 1.5 strokes in; e.g. w 100, h 40: stroke 4, body 90, inset 6, so at
        // power 0.5 it spans x 6 to 45.
        canvas.drawRect(inset, inset, inset + (bodyW - 2 * inset) * mPower, h - inset, mPaint);
    }
}
