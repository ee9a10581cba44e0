package com.fennovel.app.entitys;

/**
 * A battery type of the V3 battery setting.
 */
public class TailingBatteryTypeV2 {

    /**
     * There are no setters, so the fields are filled only by parsing the reply.
     */
    private String batteryType;
    private String typeName;

    public String getBatteryType() {
        return batteryType;
    }

    public String getTypeName() {
        return typeName;
    }
}
