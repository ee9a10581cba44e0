/*
 * Callbacks marking the start and end of a wheel's scrolling.
 */
package com.fennovel.app.views.wheelview.views;

public interface OnWheelScrollListener {


    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
