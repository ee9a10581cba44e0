package com.fennovel.app.entitys;

/**
 * Total distance of a vehicle.
 */
public class Mileage {

    /**
     * Kept as text as the server sends it; parse it before doing sums.
     */
    public String totalDistiance;
}
