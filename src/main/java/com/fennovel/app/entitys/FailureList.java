package com.fennovel.app.entitys;

/**
 * A fault reported by a device.
 */
public class FailureList {

    public String failureCode;
    public String failureName;
    /**
     * All fields stay the server's text; nothing is parsed here.
     */
    public String createTime;
}
