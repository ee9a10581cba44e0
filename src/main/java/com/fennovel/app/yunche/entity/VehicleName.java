/*
 * Serializable, read-only profile of one vehicle, keyed by its imei. It holds the name, plate
 * number, colour, type, image URL, purchase date, driver details and insurance details, all as
 * strings with getters only.
 */
package com.fennovel.app.yunche.entity;

import java.io.Serializable;

/**
 * Profile of a vehicle.
 */
public class VehicleName implements Serializable {

    private String imei;
    private String vehicleName;
    private String plateNum;
    private String vehicleColor;
    /**
     * vehicleType holds the type code and vehicleTypeName its display text; this class keeps both
     * as received and does not check one against the other.
     */
    private String vehicleType;
    private String vehicleTypeName;
    private String vehicleImageUrl;
    /**
     * The purchase date and insurance date are plain strings, so no date format is parsed or
     * checked here.
     */
    private String buyDate;
    private String driverName;
    private String driverPhone;
    private String driverIdCard;
    private String insuranceNum;
    private String insuranceDate;

    public String getImei() {
        return imei;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public String getVehicleImageUrl() {
        return vehicleImageUrl;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getDriverIdCard() {
        return driverIdCard;
    }

    public String getInsuranceNum() {
        return insuranceNum;
    }

    public String getInsuranceDate() {
        return insuranceDate;
    }
}
