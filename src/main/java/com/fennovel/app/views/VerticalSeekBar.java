/*
 * Turns the AppCompat seek bar vertical: it measures, sizes and draws the bar with width and
 * height swapped and the canvas turned a quarter turn. Its own touch handling maps the touch
 * height to a progress value. Both touch and setProgress store that value in i and forward it to
 * the listener captured in setOnSeekBarChangeListener, always flagged as coming from the user.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.fennovel.app.common.LogUtil;

public class VerticalSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {
    /**
     * Last progress set by touch or setProgress; onProgressChanged reports this value.
     */
    int i = 0;
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
        // Also kept here because SeekBar's own listener field is private, and the replaced touch
        // handling has to call the listener directly.
        mOnSeekBarChangeListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the size swapped, so the superclass lays out the track and thumb along the
        // vertical axis.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures as a horizontal bar with the specs swapped, then swaps the result back so the
        // view takes up vertical space.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees makes the horizontal drawing run upward; translating by -height
        // in the rotated frame moves it back into the visible area.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-applies the swapped size so the superclass recomputes the thumb geometry for the new
        // value. The value is then reported to the listener as user input, even when it was set
        // from code.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        this.i = progress;
        onProgressChanged();
    }

    void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onProgressChanged() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, i, true);
        }
    }

    void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the event to the parent views.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onStartTrackingTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                // values below 200 snap to 0, values above max clamp to max
                i = getMax() - (int) (getMax() * event.getY() / getHeight());
                LogUtil.e("max" + getMax() + "i" + i);
                if (i >= 200 && i <= getMax()) {
                    setProgress(i);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    onProgressChanged();
                } else if (i < 200) {
                    setProgress(0);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                } else if (i > getMax()) {
                    setProgress(getMax());
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                onStopTrackingTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                break;
        }
        // Every event is consumed while the bar is enabled, so the view keeps receiving MOVE and
        // UP for the whole gesture.
        return true;
    }

}
