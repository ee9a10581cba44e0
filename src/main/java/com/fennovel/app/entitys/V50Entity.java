/*
 * Each field is text, not a number or boolean, so callers compare it with the strings "0" and "1".
 * A field missing from the reply stays null, which matches neither.
 */
package com.fennovel.app.entitys;

/**
 * Door and lock states of a V50 car: "0" closed (unlocked), "1" open (locked).
 */
public class V50Entity {

    private String statusLeftFrontDoor;
    private String statusRightFrontDoor;
    private String statusLeftRearDoor;
    private String statusRightRearDoor;
    private String statusTrunk;
    /**
     * statusBurglar is the one field read as locked or unlocked; the doors and trunk are read as
     * open or closed.
     */
    private String statusBurglar;

    public String getStatusLeftFrontDoor() {
        return statusLeftFrontDoor;
    }

    public String getStatusRightFrontDoor() {
        return statusRightFrontDoor;
    }

    public String getStatusLeftRearDoor() {
        return statusLeftRearDoor;
    }

    public String getStatusRightRearDoor() {
        return statusRightRearDoor;
    }

    public String getStatusTrunk() {
        return statusTrunk;
    }

    public String getStatusBurglar() {
        return statusBurglar;
    }
}
