/*
 * Read-only record with a getter for each field and no setters. phone names the user the vehicle
 * is shared with; imei and vehicleName name the vehicle.
 */
package com.fennovel.app.entitys;

/**
 * A user a vehicle is shared with.
 */
public class ShareVehDetailBean {

    private String imei;
    private String phone;
    private String vehicleName;
    private String deviceType;

    public String getImei() {
        return imei;
    }

    public String getPhone() {
        return phone;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
