/*
 * Every field is public, and most also have a setter. The two addresses start as empty strings
 * rather than null, so they can be shown before any address is filled. mileage and score have no
 * setter and are read or written directly.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A trip of a device: times "yyyy-MM-dd HH:mm:ss", distance in metres.
 */
public class Segment implements Serializable {

    public String imei;
    public String startTime;
    public String endTime;
    public String startAddr = "";
    public String endAddr = "";
    /**
     * Coordinates are kept as text here, while SegmentPageList holds them as doubles.
     */
    public String startLat;
    public String startLng;
    public String endLat;
    public String endLng;
    public int distance;
    public String avgSpeed;
    public String mileage;
    public String score;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public void setEndLng(String endLng) {
        this.endLng = endLng;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }
}
