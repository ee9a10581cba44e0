/*
 * Describes one command entry for a device type, with icon, selection and clickability flags.
 */
package com.fennovel.app.entitys;

public class CmdBean {
    public String mcType;
    public boolean isSelect;
    public String cmd;
    public String name;
    public int icon;

    /**
     * Defaults: startup type "1", and entries are clickable unless this flag is cleared.
     */
    public String startupType = "1";

    public boolean itemClickable = true;

}
