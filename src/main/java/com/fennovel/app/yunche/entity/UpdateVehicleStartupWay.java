package com.fennovel.app.yunche.entity;

/**
 * Start-up type and Bluetooth state ("1" on) of a vehicle.
 */
public class UpdateVehicleStartupWay {

    private String imei;
    private String startupType;
    /**
     * Bluetooth is on only when this is the text "1".
     */
    private String bluetoothStatus;

    public String getImei() {
        return imei;
    }

    public String getStartupType() {
        return startupType;
    }

    public String getBluetoothStatus() {
        return bluetoothStatus;
    }
}
