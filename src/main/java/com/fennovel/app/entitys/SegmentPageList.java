/*
 * Read-only trip record: every field has a getter and none has a setter, so only field-level
 * filling sets the values.
 */
package com.fennovel.app.entitys;

/**
 * A trip of the historical list: distance in metres, runTimeSecond in seconds.
 */
public class SegmentPageList {

    private String imei;
    private String startTime;
    private String endTime;
    /**
     * A long count of seconds, so a 90-minute trip holds 5400.
     */
    private long runTimeSecond;
    private int distance;
    private String avgSpeed;
    /**
     * Coordinates are doubles here, while avgSpeed stays text.
     */
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;

    public String getImei() {
        return imei;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getRunTimeSecond() {
        return runTimeSecond;
    }

    public int getDistance() {
        return distance;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public double getStartLat() {
        return startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public double getEndLat() {
        return endLat;
    }

    public double getEndLng() {
        return endLng;
    }
}
