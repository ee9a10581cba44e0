package com.fennovel.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;

/**
 * Hands a destination to an installed map app, with each app's documented URI scheme. A call for an
 * app that is not installed does nothing.
 */
public class NavigationUtil {
    private static final String BAIDU = "com.baidu.BaiduMap";
    private static final String GAODE = "com.autonavi.minimap";
    private static final String TENCENT = "com.tencent.map";
    private static final String GOOGLE = "com.google.android.apps.maps";
    private final Context mContext;

    public NavigationUtil(Context context) {
        mContext = context;
    }

    /** Baidu Map driving directions to a Baidu (BD-09) point. */
    public void goToBaiduMapNavigation(double longitude, double latitude) {
        // Locale.US keeps a dot as the decimal mark, so a comma would not split the pair. Latitude
        // goes first even though the arguments start with longitude.
        start(BAIDU, String.format(Locale.US, "baidumap://map/direction?destination=latlng:%f,%f|name:%s"
                + "&coord_type=bd09ll&mode=driving&src=%s", latitude, longitude, "终点", mContext.getPackageName()));
    }

    /** Gaode (Amap) navigation to a GPS (WGS-84) point: dev=1 asks Gaode to offset it itself. */
    public void goToGaodeMapNavigation(String latitude, String longitude) {
        // The strings go into the URI as given, so they must already be plain decimal text.
        start(GAODE, "androidamap://navi?sourceApplication=" + mContext.getPackageName()
                + "&lat=" + latitude + "&lon=" + longitude + "&dev=1&style=2");
    }

    /** Tencent Map driving route between two GCJ-02 points. */
    public void goToTenXunMapNavigation(double fromLat, double fromLng, double toLat, double toLng) {
        start(TENCENT, String.format(Locale.US, "qqmap://map/routeplan?type=drive&from=%s&fromcoord=%f,%f"
                + "&to=%s&tocoord=%f,%f&referer=%s", "我的位置", fromLat, fromLng, "终点", toLat, toLng, mContext.getPackageName()));
    }

    /** Google Maps turn-by-turn navigation to a GPS (WGS-84) point. */
    public void goToGoogleMapNavigation(double latitude, double longitude) {
        start(GOOGLE, String.format(Locale.US, "google.navigation:q=%f,%f", latitude, longitude));
    }

    private boolean isInstalled(String packageName) {
        try {
            // Throws NameNotFoundException when the app is absent. On Android 11 and later, an app
            // hidden by package visibility also reads as absent.
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void start(String packageName, String uri) {
        if (!isInstalled(packageName)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pins the intent to that app, so no other handler of the scheme and no chooser appears.
        intent.setPackage(packageName);
        if (!(mContext instanceof Activity)) {
            // Starting an activity from a non-activity context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
