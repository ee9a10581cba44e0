package com.fennovel.app;

import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.map.MyLatLng;

/**
 * State of the running app: the signed-in user (null when signed out), the phone's last
 * position and the device on screen, and the shared SMS-code countdown.
 */
public class GlobalData {

    /**
     * Static, so lost when the process dies; SplashActivity refills sUser from saved preferences.
     */
    private static UserInfo sUser;
    private static MyLatLng sLatLng;
    private static Device sDevice;

    /** True for the account that signed in, false after switching to a sub-account. */
    public static boolean isNormalUser;
    /** Set when a push opened the alarm list; the list clears it. */
    public static boolean isPush;
    /** The phone's ROM: "4" = other (JPush delivers pushes), "1" = Huawei (HMS push). */
    public static String ROOM_TYPE;
    /** Screen width in pixels. */
    public static int mScreenWidth;
    /** Seconds left of the SMS-code countdown; 60 = no countdown running, a code may be sent. */
    public static int mTime = 60;
    /** When the saved countdown began (ms). */
    public static long mstartime;

    public static UserInfo getUser() {
        return sUser;
    }

    public static void setUser(UserInfo user) {
        sUser = user;
    }

    /**
     * Checks only that a user object is set, not its token.
     */
    public static boolean isLogin() {
        return sUser != null;
    }

    /**
     * The device goes too, so the next user never sees the previous user's device. The position is
     * kept, as it belongs to the phone.
     */
    public static void logout() {
        sUser = null;
        sDevice = null;
    }

    public static MyLatLng getLatLng() {
        return sLatLng;
    }

    public static void setLatLng(MyLatLng latLng) {
        sLatLng = latLng;
    }

    public static void setDevice(Device device) {
        sDevice = device;
    }
}
