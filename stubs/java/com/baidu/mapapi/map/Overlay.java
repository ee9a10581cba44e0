// Stand-in for the Baidu map SDK's Overlay: something drawn on a map (marker, polyline, circle) that
// can be hidden, removed and tagged with a Bundle.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.os.Bundle;

public abstract class Overlay {
    BaiduMap mMap;
    private boolean mVisible = true;
    private Bundle mExtraInfo;

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        redraw();
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    void redraw() {
        if (mMap != null) {
            mMap.mView.invalidate();
        }
    }

    /** Draws this overlay with the map's current camera. */
    abstract void draw(Canvas canvas, Projection projection);
}
