package com.fennovel.app.entitys;

/**
 * SIM flow reminder: type 0 expires in day days, 1 expired, 2 stopped.
 */
public class SimCardFlowBean {

    public int type;
    /**
     * Days left; only meaningful when type is 0.
     */
    public int day;
}
