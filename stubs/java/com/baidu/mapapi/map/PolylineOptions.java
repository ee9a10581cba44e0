// Stand-in for the Baidu map SDK's PolylineOptions (width in pixels, default 5; colour default black).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints = new ArrayList<>();
    private int mWidth = 5;
    private int mColor = 0xff000000;

    /**
     * The SDK rejects a null list or one of fewer than two points with IllegalArgumentException,
     * but this stub stores any list as given. A null list fails only when the overlay is made, and
     * fewer than two points just draw nothing.
     */
    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(mPoints, mWidth, mColor);
    }
}
