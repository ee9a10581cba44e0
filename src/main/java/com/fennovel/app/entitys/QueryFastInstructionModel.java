package com.fennovel.app.entitys;

/**
 * Quick-console state of a device: flags are "0"/"1", passwords "0" when none is needed.
 */
public class QueryFastInstructionModel {

    /**
     * Flags are text, so compare them with "1" rather than parse them.
     */
    public String fortifyStatus;
    public String oilEleStatus;
    public String powerValue;
    public String mcUseScrope;
    public String setFortifyShow;
    public String cancelFortifyShow;
    public String oilEleShow;
    public String findCarShow;
    /**
     * Compare each password field with "0" before asking the user for one.
     */
    public String setFortifyPassword;
    public String cancelFortifyPassword;
    public String intrOilElePassword;
    public String recOilElePassword;
    public String findCarPassword;
}
