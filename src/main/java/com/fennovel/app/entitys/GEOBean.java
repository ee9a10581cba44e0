package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A circular fence: geom is "lng,lat" of the centre, radius in metres, imeis the comma-joined
 * bound devices.
 */
public class GEOBean implements Serializable {

    public String geonId;
    public String fenceId;
    public String geoname;
    public String fenName;
    public String scale;
    public double radius;
    public String address;
    /**
     * Longitude comes first: "116.40,39.91" is longitude 116.40, latitude 39.91.
     */
    public String geom;
    public String alertType;
    public String imeis;
    public String type;
}
