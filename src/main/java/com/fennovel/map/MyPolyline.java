/*
 * Wraps a line already drawn on the map so callers can replace its points (each MyLatLng turned
 * into its mLatLng through Map.toLatLngs), hide or show it, or remove it.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.Polyline;

import java.util.List;

/**
 * A line on the map.
 */
public class MyPolyline {
    private final Polyline mPolyline;

    MyPolyline(Polyline polyline) {
        mPolyline = polyline;
    }

    public void setPoints(List<MyLatLng> points) {
        mPolyline.setPoints(Map.toLatLngs(points));
    }

    public void remove() {
        mPolyline.remove();
    }

    public boolean isVisible() {
        return mPolyline.isVisible();
    }

    public void setVisible(boolean visible) {
        mPolyline.setVisible(visible);
    }
}
