/*
 * Plain holder pairing a device IMEI with its startup type and Bluetooth status.
 */
package com.fennovel.app.entitys;

public class AutoSetting {
    public String startupType;
    public String bluetoothStatus;
    public String imei;
}
