/*
 * Carries a single url string as a public field, with no accessors.
 */
package com.fennovel.app.entitys;

public class WebBean {
    public String url;
}
