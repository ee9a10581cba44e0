package com.fennovel.app.views.swipbacklayout;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;

/**
 * Activity that closes when the user drags it from the left edge of the screen past a third of
 * its width. A shorter drag puts the screen back. The drag moves the content view along with the
 * finger; while it runs, the views of the screen get no touches.
 */
public class SwipeBackActivity extends FragmentActivity {

    private final SwipeBackLayout mSwipeBackLayout = new SwipeBackLayout();
    private boolean mSwipeBackEnable = true;
    private boolean mTracking;
    private boolean mDragging;
    private float mDownX;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // There is no content view before setContentView, and then no drag is tracked.
        View content = findViewById(android.R.id.content);
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                // The drag must start within 20 dp of the left edge.
                mTracking = mSwipeBackEnable && content != null && mSwipeBackLayout.isLeftEdgeTracked()
                        && ev.getX() < 20 * density;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a drag to the right, longer than the touch slop, becomes a back swipe.
                if (mTracking && !mDragging && ev.getX() - mDownX > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    mDragging = true;
                    // The views under the finger lose the gesture they had started.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    // max keeps the content from moving left of its place.
                    content.setTranslationX(Math.max(0, ev.getX() - mDownX));
                    // While dragging, the screen's views see none of the moves.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mTracking = false;
                    // Closes past a third of the content's width: at 1080 px that is 360 px. A
                    // cancel never closes.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - mDownX > content.getWidth() / 3f) {
                        finish();
                    } else {
                        // A shorter drag, or a cancel, puts the content back in place.
                        content.setTranslationX(0);
                    }
                    return true;
                }
                break;
        }
        // Anything that is not a back swipe goes to the views as usual.
        return super.dispatchTouchEvent(ev);
    }
}
