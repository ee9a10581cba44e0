/*
 * Latest position report for a device, with raw string coordinates, track points, status and speed
 * data. The helpers format idle time, parse coordinates and direction, and build localized speed
 * text. Parse failures give 0 for coordinates and direction. Idle time and speed are not guarded,
 * so bad input throws.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.map.MyLatLng;

import java.util.List;

public class DeviceLocation {

    /**
     * acc : 0
     * accFlag :
     * lastTime : 1506645063
     * lng : 104.105628
     * lat : 30.655533
     * time : 1506645144
     * icon : s2
     * plateNum :
     * posType : wifi
     * direction :
     * idelTiem :
     * gpsNum : 12
     * status : 2
     * gpsSpeed : 11
     */

    public String idelTiem;//空闲时长，毫秒
    public String icon;
    public String imei;
    public String lat;
    public String lng;
    public String time;//Gps Time
    public List<Track> gpsPoint;
    public String plateNum;
    public String locDesc = "";
    public String posType = "";
    public String addres;
    public String accFlag = "";
    public String acc;
    public String direction = "0";
    public String gpsSpeed = "";
    public String status = "";
    public String lastTime;
    public String gpsNum = "0";
    public String speedType = "3";

    /**
     * idelTiem is read as milliseconds. Above one day it yields whole days, so 90,000,000 gives 1
     * plus the day word. Between one hour and one day it yields hours, so 7,200,000 gives 2 plus
     * the hour word. Between one minute and one hour it yields minutes. Values of one minute or
     * less, and exactly one hour or one day, give "". Null, empty or "null" give "", and
     * non-numeric text throws NumberFormatException.
     */
    public String getIdelTiem() {
        String displacement = idelTiem;
        if (idelTiem != null && !idelTiem.isEmpty() && !idelTiem.equals("null")) {
            if (Long.parseLong(displacement) > 1000 * 60 * 60 * 24) {
                return (Long.parseLong(displacement) / (1000 * 60 * 60 * 24) + LanguageUtil.getInstance().getString("command_day"));
            } else if (1000 * 60 * 60 * 24 > Long.parseLong(displacement) && Long.parseLong(displacement) > 1000 * 60 * 60) {
                return (Long.parseLong(displacement) / (1000 * 60 * 60) + LanguageUtil.getInstance().getString("command_hour"));
            } else if (1000 * 60 * 60 > Long.parseLong(displacement) && Long.parseLong(displacement) > 1000 * 60) {
                return (Long.parseLong(displacement) / (1000 * 60) + LanguageUtil.getInstance().getString("command_minute"));
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public double latitudeAsDouble() {
        try {
            return Double.parseDouble(lat);
        } catch (Exception e) {
            return 0;
        }
    }

    public double longitudeAsDouble() {
        try {
            return Double.parseDouble(this.lng);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null when either coordinate parses to 0 or fails to parse.
     */
    public MyLatLng getMyLatLng() {
        //没有经纬度时返回null
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0) {
            return null;
        }

        return new MyLatLng(latitudeAsDouble(), longitudeAsDouble());
    }

    /**
     * Same decision table as DeviceDetail.getSpeed but reads gpsSpeed. With status "2" and
     * speedType "0", gpsSpeed "30" gives "30km/h", while an empty or negative gpsSpeed keeps
     * "0km/h". status must be non-null.
     */
    public String getSpeed() {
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
                if (!gpsSpeed.isEmpty() && Integer.parseInt(gpsSpeed) >= 0) {
                    speedStr = gpsSpeed + "km/h";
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

    /**
     * Non-numeric or null direction gives 0.
     */
    public int getDirection() {
        try {

            return Integer.valueOf(this.direction);
        } catch (Exception e) {
            return 0;
        }

    }
}
