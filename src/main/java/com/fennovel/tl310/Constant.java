/*
 * Holds shared constants: two signal-strength limits kept as decimal strings, so callers must
 * parse them to compare numerically, and integer command codes that skip several values.
 */
package com.fennovel.tl310;

public class Constant {


    public static final String RSSIHIGH = "70";//净空最低信号最高值
    public static final String RSSILOW = "65";//净空最低信号最低值


    public static final int SET_UP_DEFENCES = 1;
    public static final int UN_SET_UP_DEFENCES = 2;
    public static final int OPEN_SIT = 5;

    public static final int UP_ELEC = 6;
    public static final int DOWN_ELEC = 7;
    public static final int FIND_CAR = 8;

    public static final int MAKE_CAR = 13; // 鸣笛
    public static final int PROTECT_CAR = 14; // 安防
}
