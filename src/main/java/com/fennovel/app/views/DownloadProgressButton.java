/*
 * Paints a translucent progress bar behind the button's own text while the state is 1.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Download button: state 0 shows only its text, state 1 (downloading) also fills its background
 * from the left in proportion to the progress between the min and max progress (0 to 100 unless
 * set).
 */
public class DownloadProgressButton extends TextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mState;
    private float mProgress;
    private int mMinProgress = 0;
    private int mMaxProgress = 100;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mPaint.setColor(Color.argb(0x66, 0x39, 0xAF, 0xFF));
    }

    public void setState(int state) {
        mState = state;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /**
     * The range setters do not redraw; a new range shows at the next invalidate, such as the one
     * setProgress makes.
     */
    public void setMaxProgress(int max) {
        mMaxProgress = max;
    }

    public void setMinProgress(int min) {
        mMinProgress = min;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty or inverted range draws no bar, which also avoids dividing by zero.
        if (mState == 1 && mMaxProgress > mMinProgress) {
            // Progress maps to a fraction clamped to 0..1; with a range of 0 to 100, progress 25
            // fills a quarter of the width and 150 fills all of it.
            float part = Math.max(0f, Math.min(1f, (mProgress - mMinProgress) / (mMaxProgress - mMinProgress)));
            canvas.drawRect(0, 0, getWidth() * part, getHeight(), mPaint);
        }
        // The bar is drawn first so the text lands on top of it.
        super.onDraw(canvas);
    }
}
