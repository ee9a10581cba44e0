/*
 * Callback receiving the wheel and the index of the clicked item.
 */
package com.fennovel.app.views.wheelview.views;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);

}
