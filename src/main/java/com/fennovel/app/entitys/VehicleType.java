/*
 * Pairs a vehicle type flag with its type name as public fields.
 */
package com.fennovel.app.entitys;

/**
 * @Description ${车辆类型实体类}
 */
public class VehicleType {
    public String vehicleTypeFlag;
    public String TypeName;
}
