package com.belverio.bl.ble.common.utils;

import android.os.Build;

/**
 * Android version checks of the BLE library.
 */
public class VersionTool {

    /** BLE (GATT client, LE scan) needs Android 4.3 (API 18). */
    public static boolean isUnder4_3() {
        // JELLY_BEAN_MR2 is API 18. When this is true, BLE calls must not be made.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
