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
    public String speedType;

    public MyLatLng myLatLng() {
        return new MyLatLng(lat, lng);
    }

    /**
     * The speed as whole km/h, for example 45.6 gives "46km/h".
     */
    public String getSpeed() {
        return Math.round(gpsSpeed) + "km/h";
    }
}
