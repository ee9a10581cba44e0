// Stand-in for ShareSDK's ShareSDK: no share service here. Records init/stop and hands out one Platform
// per name.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static void initSDK(Context context) {
        Log.d("ShareSDK", "initSDK");
    }

    public static void stopSDK(Context context) {
        Log.d("ShareSDK", "stopSDK");
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
