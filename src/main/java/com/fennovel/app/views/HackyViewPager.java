/*
 * Lets callers turn paging off while keeping normal ViewPager behavior when it is on.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose scrolling can be switched off; swallows IllegalArgumentException
 * thrown while intercepting touch events.
 */
public class HackyViewPager extends ViewPager {
    private boolean canScroll = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // When canScroll is false the short-circuit skips the superclass call, so the pager
            // neither intercepts nor consumes touches and its children receive them instead.
            return canScroll && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
