package com.beldano.vidoe.utils;

import android.util.Log;

/**
 * Error log of the live-video library.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        // Always logs, unlike the BLE library's Dbug, which has a switch.
        Log.e(tag, msg);
    }
}
