package com.fennovel.app.utils;

import android.content.Context;

import com.fennovel.app.common.Functions;

/**
 * Network state.
 */
public class NetUtils {

    /**
     * True when the active network is connected Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        // Any other state, including no network, gives false.
        return Functions.getNetworkState(context) == 1;
    }
}
