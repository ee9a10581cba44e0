package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * Payload of a push: type is "ad", "cancleVehicleShare" or an alarm type.
 */
public class NotifiPushModel implements Serializable {

    /**
     * Compare as text: "ad" and "cancleVehicleShare" are spelled as the server sends them.
     */
    public String type;
    public String imei;
    public String clickUrl;
    public String message;
    public String title;
    public String devName;
    public String soundName;
    public String statusName;
}
