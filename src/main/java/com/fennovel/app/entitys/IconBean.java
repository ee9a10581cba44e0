package com.fennovel.app.entitys;

/**
 * A device icon name and whether it is the one chosen.
 */
public class IconBean {

    private String iconSrc;
    /**
     * Set only through setSelect; false until then, like any new boolean field.
     */
    private boolean select;

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
