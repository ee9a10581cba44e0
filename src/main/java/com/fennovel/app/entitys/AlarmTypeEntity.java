/*
 * Plain holder for one alarm type's code, its configuration string and its value, all kept as
 * strings.
 */
package com.fennovel.app.entitys;

public class AlarmTypeEntity {

    /**
     * alarmType : 0x10
     * alarmConfig : 10110000000001000000000000000000
     * value : 1
     */

    private String alarmType;
    /**
     * Kept as an opaque string; no parsing or bit checks happen in this class.
     */
    private String alarmConfig;
    private String value;

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmConfig() {
        return alarmConfig;
    }

    public void setAlarmConfig(String alarmConfig) {
        this.alarmConfig = alarmConfig;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
