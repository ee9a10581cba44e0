package com.fennovel.map;

import java.util.ArrayList;
import java.util.List;

/**
 * A line for {@link Map#addPolyline}: its points, width in pixels and colour.
 */
public class MyPolylineOptions {
    /**
     * addAll appends, so repeated calls join their lists.
     */
    final List<MyLatLng> mPoints = new ArrayList<>();
    /**
     * Defaults: 5 px wide, opaque black.
     */
    float mWidth = 5;
    int mColor = 0xff000000;

    public MyPolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public MyPolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public MyPolylineOptions addAll(List<MyLatLng> points) {
        mPoints.addAll(points);
        return this;
    }
}
