package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A device of an organisation.
 */
public class OrganizeDetail implements Serializable {

    /**
     * Serializable, so it can be passed as an Intent extra.
     */
    public String imei;
    public String deviceName;
}
