/*
 * Serializable record of one alarm pushed for a device, with public fields filled from the server
 * payload and a selection flag for list UIs.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import java.io.Serializable;

public class AlarmInfo implements Serializable {

    /**
     * alarmType : 0x17
     * statusName :
     * typeName : 低电报警
     * id : 308420827164
     * carName :
     * time : 2017-02-04 10:27:07
     * imei :
     * account :
     * addr :
     * mcType : VT41H-BDS
     * carNo :
     */

    public String alarmType;
    public String status;
    /**
     * statusName and imei start as empty strings, so they are non-null unless a null is assigned.
     */
    public String statusName = "";
    public String typeName;
    public String id;
    public String carName;
    public String pushTime;
    public String imei = "";
    public String account;
    public String addr;
    public String mcType;
    public String carNo;
    public String devName;
    public String lng;
    public String lat;

    public boolean isSelect;

    /**
     * Joins car name and plate with a dash, skipping empty parts: "A" and "B" give "A-B", an empty
     * name with "B" gives "-B", and both empty give "".
     */
    public String getCarOwner(){
        String res = "";
        if (!TextUtils.isEmpty(carName)){
            res = carName;
        }
        if (!TextUtils.isEmpty(carNo)){
            res += "-"+carNo;
        }
        return res;
    }
}
