/*
 * Holds a user's alert settings as public strings, with time window, sound, vibration, language
 * and time zone, all defaulting to empty.
 */
package com.fennovel.app.entitys;

public class Configure {

    /**
     * dayall :
     * endTime :
     * id : 0
     * isltAuto :
     * language :
     * message :
     * shock :
     * promptTone :
     * sound :
     * startTime :
     * timeZones :
     * userId :
     */

    public String dayall = "";
    public String endTime = "";
    /**
     * id defaults to "0" rather than empty, unlike every other field here.
     */
    public String id = "0";
    public String isltAuto = "";
    public String language = "";
    public String message = "";
    public String shock = "";
    public String promptTone = "";
    public String sound = "";
    public String startTime = "";
    public String timeZones = "";
    public String userId = "";

}
