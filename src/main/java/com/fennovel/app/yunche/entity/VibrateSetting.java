package com.fennovel.app.yunche.entity;

/**
 * A vibration sensitivity; vehicleSensorFlag is non-empty for the one the vehicle uses.
 */
public class VibrateSetting {

    private String sensorName;
    private String sensorValue;
    /**
     * The sensitivity in use is the one whose flag is non-empty, not the one matched by
     * sensorValue.
     */
    private String vehicleSensorFlag;

    public String getSensorName() {
        return sensorName;
    }

    public String getSensorValue() {
        return sensorValue;
    }

    public String getVehicleSensorFlag() {
        return vehicleSensorFlag;
    }
}
