package com.fennovel.app.yunche.entity;

/**
 * A battery type; useStatus 1 is the type in use, sel the one picked on screen.
 */
public class TailingBatteryType {

    private String batteryType;
    private String typeName;
    private String typeValue;
    /**
     * useStatus 1 marks the type in use, as received. Sel is screen state only, kept apart from
     * it.
     */
    private int useStatus;
    private boolean sel;

    public String getBatteryType() {
        return batteryType;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }

    public boolean isSel() {
        return sel;
    }

    /**
     * Setting sel leaves useStatus unchanged.
     */
    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
