/*
 * Plain holder for a device's IMEI, status and usage status.
 */
package com.fennovel.app.entitys;

public class DeviceStatus {
    public String vehicleDeviceStatus;
    public String imei;
    public String status;
}
