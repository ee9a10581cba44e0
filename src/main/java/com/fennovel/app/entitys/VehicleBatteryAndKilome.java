package com.fennovel.app.entitys;

/**
 * Battery, speed and state of a vehicle; btWaitTime in seconds.
 */
public class VehicleBatteryAndKilome {

    public String imei;
    public String acc;
    public String status;
    public String vehicleDeviceStatus;
    /**
     * Seconds as text: "90" is a minute and a half.
     */
    public String btWaitTime;
    private String electricity;
    private String speed;

    public String getElectricity() {
        return electricity;
    }

    public String getSpeed() {
        return speed;
    }
}
