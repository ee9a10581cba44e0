package com.fennovel.app.entitys;

/**
 * One step of a steps bar: state 1 reached, 0 not yet.
 */
public class StepBean {

    private int state;
    private String name;

    /**
     * state is 1 once the step is reached, else 0. Neither field has a setter, so both are fixed
     * here.
     */
    public StepBean(int state, String name) {
        this.state = state;
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }
}
