package com.fennovel.map;

/**
 * A camera change for {@link Map#moveCamera} and {@link Map#animateCamera}. Each call changes this
 * update and returns it: a new centre, a new zoom, and/or a zoom step of one level in or out.
 */
public class MyCameraUpdate {
    MyLatLng mTarget;
    /**
     * NaN keeps the map's zoom (see Map.apply).
     */
    float mZoom = Float.NaN;
    float mZoomBy;

    public MyCameraUpdate newLatLng(MyLatLng latLng) {
        mTarget = latLng;
        return this;
    }

    public MyCameraUpdate newLatLngZoom(MyLatLng latLng, float zoom) {
        mTarget = latLng;
        mZoom = zoom;
        return this;
    }

    public MyCameraUpdate zoomIn() {
        // Steps add up: two zoomIn calls and one zoomOut give +1 level.
        mZoomBy++;
        return this;
    }

    public MyCameraUpdate zoomOut() {
        mZoomBy--;
        return this;
    }
}
