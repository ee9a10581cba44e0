// Stand-in for the Baidu map SDK's SDKInitializer. The stand-in map needs no key check, network or
// native library, so there is nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
