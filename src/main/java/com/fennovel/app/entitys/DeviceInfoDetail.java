/*
 * Detailed device record for display, with driver, SIM, location, mileage, power and expiry
 * fields. Most string fields default to empty.
 */
package com.fennovel.app.entitys;

public class DeviceInfoDetail {

    /**
     * hbTime : 2017-05-08 09:54:05
     * deviceName : gw04-204544加密-테st
     * simStatus :
     * vehicleName :
     * address :
     * icon :
     * allIcon :
     * status :
     * speed :
     * expiration :
     * plateNum :
     * imei :
     * sim :
     * driverName :
     * vehicleNumber :
     * driverPhone :
     * accFlag :
     * surplusTime :
     * electQuantity :
     * lng : 0
     * lat : 0
     * totalKm : 0
     * locDesc :
     */

    public String hbTime;
    public String deviceName;
    /**
     * Empty-string defaults keep these fields non-null unless the payload sets null.
     */
    public String simStatus = "";
    public String vehicleName = "";
    public String accStatus;
    public String address = "";
    public String icon = "";
    public String allIcon = "";
    public String status = "";
    public String speed = "";
    public String expiration = "";
    public String plateNum = "";
    public String imei = "";
    public String sim = "";
    public String driverName;
    public String vehicleNumber;
    public String driverPhone = "";
    public String accFlag;
    public String surplusTime;
    public String electQuantity;
    /**
     * Coordinates and mileage are doubles here, so missing values read as 0 rather than null.
     */
    public double lng;
    public double lat;
    public double totalKm;
    public String locDesc = "";
    public String locationTime;
    /**
     * Defaults to "3", the same default used by DeviceDetail and DeviceLocation.
     */
    public String speedType = "3";
    public String activationFlag = "0";
    public String expireFlag = "0";//到期标识：0:未到期、1:已到期
    public String mcType = "";
    public String iccid = "";
    public String powerStatus="";
    public String vehicleTypeName = "";

    public String gpsTime="";
    public String vehicleColor = "";
    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

}
