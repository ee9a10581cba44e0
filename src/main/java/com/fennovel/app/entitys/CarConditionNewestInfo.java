/*
 * Latest vehicle condition readings for one IMEI, with a failure count.
 */
package com.fennovel.app.entitys;

import java.util.ArrayList;

public class CarConditionNewestInfo {
    public String imei;
    public int failureNum;
    public ArrayList<CarConditions> carConditions;
}
