package com.fennovel.app.entitys;

/**
 * A vehicle of the alarm filter; setFlag is "1" when its alarms are shown, else "0".
 */
public class FilterVehicleInfo {

    private String id;
    private String imei;
    private String vehicleName;
    private String setFlag;

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getSetFlag() {
        return setFlag;
    }

    /**
     * Only the flag changes here. Id, imei and name stay as read from the reply.
     */
    public void setSetFlag(String setFlag) {
        this.setFlag = setFlag;
    }
}
