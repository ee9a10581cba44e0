package com.fennovel.app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.fennovel.app.MainApplication;

import java.util.List;

/**
 * Tells whether the app is in the foreground, that is whether one of its screens is shown.
 */
public class ForegroundUtil {

    private static final ForegroundUtil INSTANCE = new ForegroundUtil();

    public static ForegroundUtil get() {
        return INSTANCE;
    }

    /**
     * True when the system ranks this process as foreground (a screen of it is visible).
     */
    public boolean isForeground() {
        Context context = MainApplication.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list is treated as background.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The first entry that is this app decides, matched by pid or by a process name equal
            // to the package. Any importance below foreground counts as background, including
            // IMPORTANCE_VISIBLE.
            if (info.pid == Process.myPid() || context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
