/*
 * Serializable, cloneable model of one tracked device, combining location, status flags, feature
 * switches, owner data and map handles. Coordinates and direction arrive as strings, and the
 * helper methods turn them into numbers, falling back to 0 on bad input. getMyLatLng builds on
 * those helpers to give a map point or null. The name getters choose among several optional label
 * fields in a fixed priority order.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;

import java.io.Serializable;

public class Device implements Serializable,Cloneable{

    public String direction = "0";//0北方为基准
    public String hbTime;//心跳时间
    public String recordFlag = "0";//运行轨迹
    public String imei;
    public String deviceName;
    public String plateNum;//车牌号
    public String icon;
    public String orgName;
    public String sim;
    public String lat;
    public String lng;
    public String time;//定位仪上报时间
    public String status;//在离线ID
    public String account = "";
    public int dayNumber;
    public String mcType = "";//设备类型
    public String consoleFlag = "";
    public String longTimeRecordFlag;
    public int shareStatus;//车辆分享状态,1:已经分享,2:已经被分享,0:未分享
    public String posType = "";
    public String speedType = "0";//1正常,2高速
    public int usageState;//使用状态 0:未使用  1:可以使用  2:过期  3:到期
    public String vehicleDeviceStatus;//车辆设备使用信息  ''--教学  others--购买
    public String vehicleImageUrl;//车辆图片URL
    public String vehicleImageType;//车辆图片绑定类型
    public int id;//deviceId
    public String isSetTime = "";
    public String tripFlag = "";
    public String activationFlag = "0";
    public String expireFlag = "0";//到期标识：0:未到期、1:已到期
    public String driverName;//司机name
    public String carOwnerAndPlateNumber;//car owner and plate number
    public String carOwnerNameCarPlateNumber;//车主姓名-车牌号
    public String activeNum = "0";//激活码
    public boolean photoFlag;//是否有拍照功能
    public boolean rmonFlag;//是否有远程监听功能
    public boolean rvcFlag;//是否有远程录音功能
    public boolean cameraFlag;//是否有远车内监控功能
    public boolean videoFlag;//是否有远程摄像功能
    public int bitmap = 0;//控制标志
    public String bluetoothCode;//蓝牙唯一值
    public String startupType;//开机自启 启动类型， startupType 1（开机小时自启）2（蓝牙远程控制）9【开关机均自启】
    public String mac;
    public String vehicleNumber;

    public String locDesc = "";
    public String iccid;
    public String isBind = "0";//是否蓝牙绑定判断, 0 未绑定，１已绑定

    public boolean isUsing = false;

    public String shutDownStatus = "NORMAL";
    public String isOBDflag = "0";//0E27等设备，车辆控制

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String vehicleName;//车名

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String vehicleType;//车辆类型

    /**
     * Any direction string that fails to parse, including null, gives 0; "90" gives 90.
     */
    public int getDirection() {
        try {
            return Integer.valueOf(this.direction);
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Null or non-numeric lat gives 0, which getMyLatLng then treats as having no position.
     */
    public double latitudeAsDouble() {
        try {
            return Double.parseDouble(lat);
        } catch (Exception e)
        {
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

    public MyLatLng latLng;
    /**
     * Returns null when either parsed coordinate is exactly 0. A point on the equator or prime
     * meridian is therefore treated as missing. Otherwise a new MyLatLng is built on each call.
     */
    public MyLatLng getMyLatLng() {
        //没有经纬度时返回null
        if (longitudeAsDouble() == 0 || latitudeAsDouble() == 0) {
            return null;
        }

        return new MyLatLng(latitudeAsDouble(), longitudeAsDouble());
    }

    /**
     * Map marker handle held on the device object and not serialized differently from other
     * fields.
     */
    public MyMarker marker;

    /**
     * super.clone() makes a shallow copy, so the clone shares the same marker and latLng objects
     * as the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    /**
     * Falls back to imei only when deviceName is null; an empty deviceName is still returned
     * as-is.
     */
    public String getDeviceName() {
        return deviceName==null?imei:deviceName;
    }

    /**
     * Priority: carOwnerNameCarPlateNumber, then carOwnerAndPlateNumber, then imei, each used only
     * if non-empty; otherwise deviceName is returned, even if null.
     */
    public String getCarOwnerAndPlateNumber() {
        if (!TextUtils.isEmpty(carOwnerNameCarPlateNumber)) {
            return carOwnerNameCarPlateNumber;
        } else if (!TextUtils.isEmpty(carOwnerAndPlateNumber)) {
            return carOwnerAndPlateNumber;
        } else if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return deviceName;
    }

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }


}
