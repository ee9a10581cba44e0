/*
 * Draws a translucent dark disc with a white glyph; every state other than 0 and 2 gets the ring
 * and arrow of state 3.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download indicator. State 0: downloaded, shows a play sign. State 2: downloading, shows
 * the progress ring and a pause sign. State 3: not started or paused, shows the progress ring and
 * a download arrow.
 */
public class DownloadProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;
    private int mState = 3;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setmProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setmState(int state) {
        mState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is half the shorter side, and the stroke width and glyph size scale from it.
        float r = Math.min(cx, cy);
        float stroke = r / 8f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(0x80, 0, 0, 0));
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(Color.WHITE);
        float s = r / 3f;
        // The shared path is cleared on each draw so glyphs from earlier frames do not accumulate.
        mPath.reset();
        // Downloaded: a filled play triangle and no ring.
        if (mState == 0) {
            mPath.moveTo(cx - s * 0.7f, cy - s);
            mPath.lineTo(cx + s, cy);
            mPath.lineTo(cx - s * 0.7f, cy + s);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // The arc's oval sits one stroke inside the disc, so the whole stroke stays within it.
        mOval.set(cx - r + stroke, cy - r + stroke, cx + r - stroke, cy + r - stroke);
        // Progress is clamped to 0..max; e.g. max 100 and progress 25 give a 90 degree sweep, and
        // a max of 0 or below draws none.
        float sweep = mMax > 0 ? 360f * Math.max(0, Math.min(mProgress, mMax)) / mMax : 0;
        // A start angle of -90 is the top, and the arc sweeps clockwise from there.
        canvas.drawArc(mOval, -90, sweep, false, mPaint);
        if (mState == 2) {
            // Pause sign: two vertical bars s apart.
            canvas.drawLine(cx - s / 2, cy - s, cx - s / 2, cy + s, mPaint);
            canvas.drawLine(cx + s / 2, cy - s, cx + s / 2, cy + s, mPaint);
        } else {
            canvas.drawLine(cx, cy - s, cx, cy + s, mPaint);
            // The arrow head is an open, stroked chevron added to the reset path.
            mPath.moveTo(cx - s / 1.5f, cy + s / 3);
            mPath.lineTo(cx, cy + s);
            mPath.lineTo(cx + s / 1.5f, cy + s / 3);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
