package com.fennovel.app.entitys;

/**
 * Recording command of a device: recordTimesValue is the ";"-joined durations.
 */
public class RecordCommandEntity {

    private String recordTimesName;
    /**
     * Split on ";" for the choices: "10;20;30" gives three.
     */
    private String recordTimesValue;

    public String getRecordTimesName() {
        return recordTimesName;
    }

    public String getRecordTimesValue() {
        return recordTimesValue;
    }
}
