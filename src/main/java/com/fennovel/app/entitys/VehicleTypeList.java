/*
 * Holds one vehicle type's name and value strings, five image URL strings, and an integer use
 * flag. Every member is a private field with a plain getter and setter and no validation, so null
 * strings and any integer pass through unchanged, and a new instance has all strings null and
 * useFlag 0. The class has no logic of its own; callers read and fill it field by field.
 */
package com.fennovel.app.entitys;

public class VehicleTypeList {

    private String addVehicleImageUrl;
    private String indexImageUrl;
    private String onlineCheckImageUrl;
    private String vehicleListImageUrl;
    private String vehicleLogoImageUrl;
    private String vehicleTypeName;
    private String vehicleTypeValue;
    /**
     * The only non-string field; it stays 0 until setUseFlag is called.
     */
    private int useFlag;

    public String getAddVehicleImageUrl() {
        return addVehicleImageUrl;
    }

    public void setAddVehicleImageUrl(String addVehicleImageUrl) {
        this.addVehicleImageUrl = addVehicleImageUrl;
    }

    public String getIndexImageUrl() {
        return indexImageUrl;
    }

    public void setIndexImageUrl(String indexImageUrl) {
        this.indexImageUrl = indexImageUrl;
    }

    public String getOnlineCheckImageUrl() {
        return onlineCheckImageUrl;
    }

    public void setOnlineCheckImageUrl(String onlineCheckImageUrl) {
        this.onlineCheckImageUrl = onlineCheckImageUrl;
    }

    public String getVehicleListImageUrl() {
        return vehicleListImageUrl;
    }

    public void setVehicleListImageUrl(String vehicleListImageUrl) {
        this.vehicleListImageUrl = vehicleListImageUrl;
    }

    public String getVehicleLogoImageUrl() {
        return vehicleLogoImageUrl;
    }

    public void setVehicleLogoImageUrl(String vehicleLogoImageUrl) {
        this.vehicleLogoImageUrl = vehicleLogoImageUrl;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public String getVehicleTypeValue() {
        return vehicleTypeValue;
    }

    public void setVehicleTypeValue(String vehicleTypeValue) {
        this.vehicleTypeValue = vehicleTypeValue;
    }

    public int getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(int useFlag) {
        this.useFlag = useFlag;
    }
}
