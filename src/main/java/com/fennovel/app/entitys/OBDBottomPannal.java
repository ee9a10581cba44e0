package com.fennovel.app.entitys;

import java.util.List;

/**
 * Trip summary of an OBD device: totals, speeds, and the rapid acceleration and braking points.
 */
public class OBDBottomPannal {

    /**
     * Text, unlike the other totals, so parse it before comparing.
     */
    public String totalMileage;
    public double totalAvgSpeed;
    public double maxSpeed;
    public double totalFuelConsumption;
    public int totalRapidAcceleration;
    public int totalRapidDeceleration;
    public int totalIdleTime;
    public int totalHeatingTime;
    /**
     * Null when the reply carries no list.
     */
    public List<OBDLatlng> rapidAccelList;
    public List<OBDLatlng> rapidDecelList;
}
