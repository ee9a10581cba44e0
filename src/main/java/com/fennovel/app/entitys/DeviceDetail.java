/*
 * Snapshot of one device's live state: online status, ACC, GPS, speed, power and feature flags.
 * getSpeed turns status, speedType and speed into a display string through LanguageUtil.
 * getCarOwnerNameCarPlateNumber picks a display label with fallbacks.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.app.common.LanguageUtil;

public class DeviceDetail {

    /**
     * status : 1
     * gpsNum : 14
     * deviceName : tt11
     * acc : 1
     * hbTime : 2018-09-13 14:22:14
     * recordFlag : 1
     * gpsTime : 2018-09-13 14:22:14
     */

    public String accFlag;
    public String status;
    public String gpsNum;
    public String deviceName;
    public String acc;
    public String hbTime;
    public String imei;
    public String recordFlag;
    public String consoleFlag;
    public String gpsTime;
    public String carOwnerNameCarPlateNumber;
    public boolean photoFlag;//是否有拍照功能
    public boolean rmonFlag;//是否有远程监听功能
    public boolean rvcFlag;//是否有远程录音功能
    public boolean cameraFlag;//是否有远车内监控功能
    public boolean videoFlag;//是否有远程摄像功能
    public String vehicleName;
    public String idelTiem;
    public String speed = "";
    public String isSetTime = "";
    public String tripFlag = "";
    public String speedType = "3";
    public String posType = "";
    public String activationFlag = "0";
    public String expireFlag = "0";//到期标识：0:未到期、1:已到期
    public String electQuantity = "";
    public String electricity = "";
    public String surplusTime;
    public String powerStatus = "";
    public String mcType = "";
    public String isOBDflag = "";


    /**
     * status and speedType must be non-null, and speed must be numeric when it is used. If status
     * is "2" and speedType is "0" with speed "45", the result is "45km/h". If status is "2" and
     * speedType is "1", "2" or "3", the matching localized word is returned, and any other value
     * returns "". For any other status, a speedType other than "0" gives the "common_no" text, and
     * otherwise the default "0km/h" is kept.
     */
    public  String getSpeed() {
        String speedStr = "0km/h";
        boolean needSpeed = status.equalsIgnoreCase("2");

        if (needSpeed) {
            if (!speedType.equals("0")) {
                switch (speedType) {
                    case "1":
                        speedStr = LanguageUtil.getInstance().getString("common_normal");
                        break;
                    case "2":
                        speedStr = LanguageUtil.getInstance().getString("common_faster");
                        break;
                    case "3":
                        speedStr = LanguageUtil.getInstance().getString("common_no");
                        break;
                    default:
                        speedStr = "";
                        break;
                }
            } else {
                // A non-numeric speed throws NumberFormatException here. A negative value such as
                // "-1" keeps "0km/h".
                if (!speed.isEmpty() && Integer.parseInt(speed) >= 0) {
                    speedStr = speed + "km/h";
                } else if (!speedType.equals("0")) {
                    speedStr = LanguageUtil.getInstance().getString("common_no");
                }
            }
        } else if (status.equalsIgnoreCase("1")) {
            if (!speedType.equals("0")) {
                speedStr = LanguageUtil.getInstance().getString("common_no");
            }
        } else {
            if (!speedType.equals("0")) {
                speedStr = LanguageUtil.getInstance().getString("common_no");
            }
        }

        return speedStr;
    }

    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    /**
     * Prefers the owner/plate label if non-empty, then imei if non-empty, else deviceName, which
     * may be null.
     */
    public String getCarOwnerNameCarPlateNumber() {
        if (!TextUtils.isEmpty(carOwnerNameCarPlateNumber)) {
            return carOwnerNameCarPlateNumber;
        } else if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return deviceName;
    }
}
