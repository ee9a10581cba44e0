/*
 * Serializable battery type with its display name, capacitance and range. Capacitance and
 * kilometre can be changed after loading, while the type, name and selected flag only have
 * getters.
 */
package com.fennovel.app.yunche.entity;

import java.io.Serializable;

/**
 * A battery type with its capacitance (AH) and range (km).
 */
public class BatterySetting implements Serializable {

    private String batteryType;
    private String typeName;
    private int capacitance;
    private int kilometre;
    /**
     * Has no setter here, so it keeps the value it was filled with; a newly constructed object has
     * false.
     */
    private boolean selected;

    public String getBatteryType() {
        return batteryType;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getCapacitance() {
        return capacitance;
    }

    public void setCapacitance(int capacitance) {
        this.capacitance = capacitance;
    }

    public int getKilometre() {
        return kilometre;
    }

    public void setKilometre(int kilometre) {
        this.kilometre = kilometre;
    }

    public boolean isSelected() {
        return selected;
    }
}
