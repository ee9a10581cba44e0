package com.fennovel.app.entitys;

/**
 * A GPS point as numeric strings.
 */
public class OBDLatlng {

    /**
     * Strings, so parse them to double before building a map point.
     */
    public String lat;
    public String lng;
}
