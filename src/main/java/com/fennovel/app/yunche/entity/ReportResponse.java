/*
 * Serializable, read-only record of one lost-vehicle report: its id, its status, the vehicle's
 * name and imei, and its creation and update times, all kept as strings.
 */
package com.fennovel.app.yunche.entity;

import java.io.Serializable;

/**
 * A report of a lost vehicle; lossStatus "1" while it stands.
 */
public class ReportResponse implements Serializable {

    private String id;
    /**
     * A string, so the standing state is matched as the text "1", not as a number.
     */
    private String lossStatus;
    private String vehicleName;
    private String imei;
    private String createTime;
    private String updateTime;

    public String getId() {
        return id;
    }

    public String getLossStatus() {
        return lossStatus;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getImei() {
        return imei;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
