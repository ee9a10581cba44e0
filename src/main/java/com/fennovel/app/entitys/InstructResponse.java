package com.fennovel.app.entitys;

/**
 * Reply to a vehicle command, with the vehicle's new state.
 */
public class InstructResponse {

    /**
     * The state after the command, as the server sends it; null when the reply lacks it.
     */
    private String vehicleStatus;

    public String getVehicleStatus() {
        return vehicleStatus;
    }
}
