package com.fennovel.map;

/**
 * Where and how {@link Map#addMarker} places a marker.
 */
public class MyMarkerOptions {
    /**
     * Required: addMarker returns null without it.
     */
    MyLatLng mPosition;
    MyBitmapDescriptor mIcon;

    public MyMarkerOptions position(MyLatLng position) {
        mPosition = position;
        return this;
    }

    public MyMarkerOptions icon(MyBitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
