/*
 * One timestamped set of vehicle readings, fuel, temperature, mileage, speed, voltage, kept as
 * strings.
 */
package com.fennovel.app.entitys;

public class CarConditions {
    public String gpsTime;
    public String fuelConsumption2;
    public String waterTemperature;
    public String totalMileage;
    public String speed;
    public String rotatingSpeed;
    public String fuelQuantity;
    public String batteryVoltage;
}
