package com.fennovel.app.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks once, on the first run, for the runtime permissions the app works with: location (maps),
 * storage (media, update apk), camera (QR scan, photos) and phone state (device id for SMS codes).
 */
public class PermissionsUtil {

    /** Not 11: MainActivity reads request code 11 as its storage request for the update. */
    public static final int REQUEST_CODE = 100;

    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE};

    public static void checkAndRequestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String p : PERMISSIONS) {
            // Only missing permissions are requested. When all are granted, no dialog shows and no
            // result callback comes.
            if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (!missing.isEmpty()) {
            // The answer arrives in the activity's onRequestPermissionsResult with REQUEST_CODE.
            // Permissions not declared in the manifest are denied without a prompt.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
