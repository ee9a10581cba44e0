/*
 * Callback receiving the wheel and its previous and new values.
 */
package com.fennovel.app.views.wheelview.views;

/**
 * 滚动改变监听
 */

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);

}
