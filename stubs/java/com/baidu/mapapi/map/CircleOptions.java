// Stand-in for the Baidu map SDK's CircleOptions (radius in metres).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Outline cannot be set: there is no stroke() here, unlike the SDK's CircleOptions, which takes a
 * Stroke for the circle's border.
 */
public final class CircleOptions extends OverlayOptions {
    private LatLng mCenter;
    private int mRadius;
    private int mFillColor = 0x4000a0ff;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        mFillColor = fillColor;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Circle(mCenter, mRadius, mFillColor);
    }
}
