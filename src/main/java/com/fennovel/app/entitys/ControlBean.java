/*
 * Minimal holder for one control button: image resource, label and id.
 */
package com.fennovel.app.entitys;

public class ControlBean {
    public int imgRes;
    public String text;
    public int id;
}
