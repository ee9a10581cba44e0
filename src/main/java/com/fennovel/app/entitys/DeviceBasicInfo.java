/*
 * Holds basic device data as strings: remaining data flow, type name and a vehicle sensor flag.
 */
package com.fennovel.app.entitys;

public class DeviceBasicInfo {

    /**
     * remainderFlow : 996.28
     * typeName : OQCK
     * vehicleSensorFlag : true
     */

    private String remainderFlow;
    private String typeName;
    /**
     * Kept as a string, so a payload value like true arrives as "true" and callers must compare
     * text.
     */
    private String vehicleSensorFlag;

    public String getRemainderFlow() {
        return remainderFlow;
    }

    public void setRemainderFlow(String remainderFlow) {
        this.remainderFlow = remainderFlow;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getVehicleSensorFlag() {
        return vehicleSensorFlag;
    }

    public void setVehicleSensorFlag(String vehicleSensorFlag) {
        this.vehicleSensorFlag = vehicleSensorFlag;
    }
}
