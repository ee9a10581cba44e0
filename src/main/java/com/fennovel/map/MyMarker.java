package com.fennovel.map;

import android.os.Bundle;

import com.baidu.mapapi.map.Marker;

import java.io.Serializable;

/**
 * A marker on the map. Serializable only so that the entities holding one can travel in extras;
 * the map marker itself does not travel.
 */
public class MyMarker implements Serializable {
    /**
     * Transient, so it is null after deserialization; only markers made by Map can use the methods
     * below.
     */
    public transient Marker mMarker;
    public MyLatLng mMyLatLng;

    MyMarker(Marker marker, MyLatLng latLng) {
        mMarker = marker;
        mMyLatLng = latLng;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mMarker.setExtraInfo(extraInfo);
    }

    public Bundle getExtraInfo() {
        return mMarker.getExtraInfo();
    }

    public void setIcon(MyBitmapDescriptor icon) {
        mMarker.setIcon(icon.mBitmapDescriptor);
    }

    public void setPosition(MyLatLng latLng) {
        // Keeps mMyLatLng in step with the marker on the map.
        mMyLatLng = latLng;
        mMarker.setPosition(latLng.mLatLng);
    }

    /** Turns the icon clockwise by the given degrees (a heading); the SDK turns counter-clockwise. */
    public void setRotation(int degrees) {
        // A heading of 90 (east) becomes setRotate(-90).
        mMarker.setRotate(-degrees);
    }

    /** Brings the marker above the others, under the info window the map shows. */
    public void showInfoWindow() {
        // Shows no window itself; Map.showWindowInfo does that.
        mMarker.setToTop();
    }

    public void remove() {
        mMarker.remove();
    }
}
