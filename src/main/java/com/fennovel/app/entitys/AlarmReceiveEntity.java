package com.fennovel.app.entitys;

/**
 * One alarm type of the receive setting; alarmConfig and flag are "1" (on) or "0" (off).
 */
public class AlarmReceiveEntity {

    /**
     * The values are strings, so compare them with "1" and "0", not as numbers.
     */
    private String alarmType;
    private String alarmConfig;
    private String flag;

    public String getAlarmType() {
        return alarmType;
    }

    public String getAlarmConfig() {
        return alarmConfig;
    }

    public void setAlarmConfig(String alarmConfig) {
        this.alarmConfig = alarmConfig;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
