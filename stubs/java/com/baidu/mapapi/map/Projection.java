// Stand-in for the Baidu map SDK's Projection: converts between map points and pixels of the map view
// with the map's current camera (Web-Mercator, see BaiduMap).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    public Point toScreenLocation(LatLng point) {
        double[] p = mMap.toScreen(point.latitude, point.longitude);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        return mMap.fromScreen(point.x, point.y);
    }
}
