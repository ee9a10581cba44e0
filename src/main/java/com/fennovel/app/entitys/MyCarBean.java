package com.fennovel.app.entitys;

/**
 * A vehicle of the user's own list, with its share count and whether it is picked.
 */
public class MyCarBean {

    private String imei;
    private String vehicleName;
    private String deviceType;
    /**
     * The number of users this vehicle is shared with.
     */
    private int shareQuantity;
    private int status;
    /**
     * Screen state, changed only through setSelected.
     */
    private boolean selected;

    public String getImei() {
        return imei;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getShareQuantity() {
        return shareQuantity;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
