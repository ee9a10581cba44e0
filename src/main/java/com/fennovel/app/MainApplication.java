package com.fennovel.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.baidu.mapapi.SDKInitializer;
import com.fennovel.app.common.C;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.lanreto.frame.T;
import com.lanreto.frame.http.HttpManagerImpl;
import com.lanreto.frame.http.IOkhttpClient;
import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;
import okhttp3.OkHttpClient;

/**
 * The application: sets up what every screen relies on (download folder, screen width, ROM type,
 * map SDK, push, the frame's http manager).
 */
public class MainApplication extends Application {

    private static MainApplication sInstance;

    private RefWatcher mRefWatcher;

    public static MainApplication getInstance() {
        return sInstance;
    }

    /** LeakCanary's watcher (used when C.checkMemoryLeak). */
    public static RefWatcher getRefWatcher(Context context) {
        return ((MainApplication) context.getApplicationContext()).mRefWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code started by the init calls below can already use getInstance().
        sInstance = this;

        // The external files dir is null when shared storage is unavailable; the internal files
        // dir is the fallback.
        File dir = getExternalFilesDir(null);
        C.DownloadPath = (dir != null ? dir : getFilesDir()).getAbsolutePath();
        GlobalData.mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Computed once per process; JPushReceiver acts only when this is "4".
        GlobalData.ROOM_TYPE = getRomType();

        // Only LeakCanary's watcher library is in the build (no heap dumper), so it stays disabled.
        mRefWatcher = RefWatcher.DISABLED;

        // The map SDK must be initialised before any map view is inflated.
        SDKInitializer.initialize(this);
        JPushInterface.init(this);

        HttpManagerImpl.install();
        T.http().constructBuilder()
                .addBaseUrl(Constant.API_HOST)
                .client(new IOkhttpClient() {
                    @Override
                    public OkHttpClient getOkHttpClient() {
                        // Every frame request goes through the app's own OkHttp client.
                        return OkHttp3Utils.getOkHttpClient();
                    }
                })
                .build();
    }

    /** AppManager keeps the open activities; nothing reads a second list here. */
    public void addActivity(Activity activity) {
    }

    /**
     * "1" on Huawei ROMs, whose pushes come through HMS; "4" on every other ROM, where JPush
     * delivers them (JPushReceiver ignores pushes unless ROOM_TYPE is "4").
     */
    private static String getRomType() {
        // Locale.US keeps lower-casing fixed, so "HUAWEI" matches under any locale.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        // Honor devices count as Huawei here and get "1".
        if (maker.contains("huawei") || maker.contains("honor")) {
            return "1";
        }
        return "4";
    }
}
