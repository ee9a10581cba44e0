package com.fennovel.app.entitys;

import com.fennovel.map.MyLatLng;

/**
 * A GPS point of a track: raw GPS coordinates, direction in degrees (0 is north), speed in km/h,
 * gpsTime "yyyy-MM-dd HH:mm:ss".
 */
public class Track {

    public double lat;
    public double lng;
    public int direction;
    public double gpsSpeed;
    public String gpsTime;
    /** "0": gpsSpeed is the speed (a point made in the app, like the track's start, is one). */
    public String speedType = "0";

    /**
     * Builds a new point on each call, passing lat and lng as they are.
     */
    public MyLatLng myLatLng() {
        return new MyLatLng(lat, lng);
    }

    /**
     * The speed as whole km/h, for example 45.6 gives "46km/h".
     */
    public String getSpeed() {
        // Math.round of a double gives a long, so the text never has a decimal point: 45.5 gives
        // "46km/h".
        return Math.round(gpsSpeed) + "km/h";
    }
}
