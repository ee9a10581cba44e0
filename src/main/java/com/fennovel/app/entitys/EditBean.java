/*
 * Carries the edited values of a device's detail form as plain strings, plus the list of icons to
 * choose from. Icon is the only field this class lets callers read back. The others are write-only
 * here.
 */
package com.fennovel.app.entitys;

import java.util.ArrayList;

/**
 * Editable fields of a device's detail page and the icons it may choose from.
 */
public class EditBean {

    private String deviceName;
    private String driverName;
    private String sim;
    private String driverPhone;
    private String vehicleNumber;
    private String icon;
    private String vehicleColor;
    /**
     * Kept as text, so any number formatting is left to whoever fills it in.
     */
    private String totalKm;
    private ArrayList<IconBean> allIcon;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public void setTotalKm(String totalKm) {
        this.totalKm = totalKm;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through here.
     */
    public void setAllIcon(ArrayList<IconBean> allIcon) {
        this.allIcon = allIcon;
    }
}
