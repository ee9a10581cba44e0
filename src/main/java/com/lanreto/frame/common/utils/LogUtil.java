/*
 * Writes error-level log lines under a fixed tag or a given one; a null message logs as "null".
 */
package com.lanreto.frame.common.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "lanreto";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
