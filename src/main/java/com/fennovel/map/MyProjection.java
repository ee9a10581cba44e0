package com.fennovel.map;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;

/**
 * Converts between map points and pixels of the map view. {@link #mProjection} is null until the map
 * view has been laid out; the conversions need it.
 */
public class MyProjection {
    public Projection mProjection;

    MyProjection(Projection projection) {
        mProjection = projection;
    }

    public Point toScreenLocation(MyLatLng latLng) {
        // Needs mProjection, which is null until the map view is laid out (see
        // OnMapLoadedCallback).
        return mProjection.toScreenLocation(latLng.mLatLng);
    }

    /**
     * Returns a new MyLatLng built from the map library's coordinates.
     */
    public MyLatLng fromScreenLocation(Point point) {
        com.baidu.mapapi.model.LatLng p = mProjection.fromScreenLocation(point);
        return new MyLatLng(p.latitude, p.longitude);
    }
}
