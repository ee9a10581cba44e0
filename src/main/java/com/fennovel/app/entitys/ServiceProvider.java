package com.fennovel.app.entitys;

/**
 * The service provider of the user.
 */
public class ServiceProvider {

    public String orgName;
    /**
     * Text, so a leading zero or "+" is kept.
     */
    public String orgTel;
}
