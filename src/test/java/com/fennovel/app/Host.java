package com.fennovel.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belverio.bl.ble.BleManager;
import com.fennovel.app.ble.BlePeer;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.misc.db.dao.MessageCenterDao;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.yzydownloads.DownLoadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.service.AssistProcessService;
import com.fennovel.app.service.ServiceProcessProxy;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.Store;
import server.TrackerServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which Android does and Robolectric does not: the stand-in server, binding
 * AssistProcessService to the binder its onBind returns, a fresh process (the app's singletons),
 * following the screens the app opens, and reading what is on screen.
 */
public final class Host {

    /** The screens launched in this process. */
    private static final List<ActivityController<?>> sScreens = new ArrayList<>();

    private Host() {
    }

    /** A new process for the app, with the stand-in server up and seeded. */
    public static TrackerServer start() {
        TrackerServer server = TrackerServer.ensureStarted();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        // What the last process kept in its classes: a new process starts without it. The preferences
        // are bound to this run's at once: the last run's threads still read them.
        set(SharedPre.class, "share", app.getSharedPreferences(SharedPre.PET_SHERED_FILE, 0));
        set(SharedPre.class, "mSharedPre", null);
        set(ServiceProcessProxy.class, "sInstance", null);
        set(EventBus.class, "defaultInstance", null);
        set(BleManager.class, "uniqueInstance", null);
        set(LanguageUtil.class, "mInstance", null);
        set(LanguageUtil.class, "mLanguageData", null);
        set(MessageCenterDao.class, "sInstance", null);
        set(DownLoadManager.class, "sInstance", null);
        set(OkHttp3Utils.class, "sClient", null);
        set(OkHttp3Utils.class, "sCookies", null);
        set(HomeFragment.class, "currentCarUsingIndex", 0);
        set(AppManager.class, "activityStack", null);
        set(com.fennovel.map.Map.class, "activityList", null);
        set(JPushInterface.class, "stopped", false);
        set(JPushInterface.class, "alias", "");
        set(JPushInterface.class, "tags", null);
        set(MKOfflineMap.class, "ELEMENTS", null);
        set(MKOfflineMap.class, "INSTANCES", null);
        set(FileProvider.class, "sCache", null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        MainActivity.instance = null;
        GlobalData.setLatLng(null);
        GlobalData.setUser(null);
        GlobalData.setDevice(null);
        GlobalData.isNormalUser = false;
        GlobalData.isPush = false;
        GlobalData.mTime = 60;
        GlobalData.mstartime = 0;
        // the system's ringtones and media files can be read, and take a moment to prepare (DeviceRecordActivity
        // sets its listener after prepareAsync, as a real player's preparation leaves time to)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 200));
        Intent bind = new Intent(AssistProcessService.ACTION).setPackage(app.getPackageName());
        bind.putExtra("assistprocess_bindcode", 0);
        IBinder binder = Robolectric.buildService(AssistProcessService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AssistProcessService.class), binder);
        BlePeer.bindControlService(app);
        return server;
    }

    /**
     * The end of the app's process (the application's onTerminate, at each test's end): the screens
     * launched through Host close, the top one first, as Android closes them.
     */
    static void end() {
        for (int i = sScreens.size() - 1; i >= 0; i--) {
            if (!sScreens.get(i).get().isDestroyed()) {
                sScreens.get(i).pause().stop().destroy();
            }
        }
        sScreens.clear();
        // Its requests end with it: their answers must not reach the next process's screens.
        for (Object client : new Object[]{get(OkHttp3Utils.class, "sClient"), get(DownLoadManager.class, "sInstance")}) {
            if (client instanceof DownLoadManager) {
                client = get(client, "mClient");
            }
            if (client != null) {
                Dispatcher calls = ((OkHttpClient) client).dispatcher();
                calls.cancelAll();
                for (int i = 0; i < 250 && calls.runningCallsCount() > 0; i++) {
                    sleep();
                }
            }
        }
    }

    /** A sign-in kept from an earlier run, as the sign-in screens save it, and restored for this one. */
    public static UserInfo signIn(TrackerServer server, String userId) {
        Store.User u = server.store().users.get(userId);
        SharedPre sp = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        sp.saveToken(server.store().login(userId));
        UserInfo user = new UserInfo();
        user.loginToken = sp.getToken();
        user.id = u.id;
        user.loginUser = u.phone;
        user.userName = u.userName;
        user.name = u.userName;
        user.userType = u.userType;
        user.parentFlag = u.parentFlag;
        user.companyName = u.companyName;
        user.orgId = u.orgId;
        user.userTel = u.phone;
        user.headImage = u.headImage;
        sp.saveAccount(u.phone);
        sp.saveLoginUser(u.phone);
        sp.saveUserName(u.userName);
        sp.saveUserID(u.id);
        sp.saveUserType(u.userType);
        sp.saveUserParentFlag(u.parentFlag);
        sp.saveUserCompany(u.companyName);
        sp.saveUserOrgId(u.orgId);
        sp.saveUserTel(u.phone);
        sp.saveUserHeadImage(u.headImage);
        sp.saveAutoLogin(true);
        GlobalData.setUser(user);
        GlobalData.isNormalUser = true;
        return user;
    }

    /** A field's value (of the class itself when the object is a class). */
    private static Object get(Object o, String field) {
        try {
            Class<?> cls = o instanceof Class ? (Class<?>) o : o.getClass();
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a static field; null empties a collection or map that cannot be replaced. */
    @SuppressWarnings("rawtypes")
    private static void set(Class<?> cls, String field, Object value) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            Object old = f.get(null);
            if (value == null && old instanceof java.util.Collection) {
                ((java.util.Collection) old).clear();
            } else if (value == null && old instanceof java.util.Map) {
                ((java.util.Map) old).clear();
            } else {
                f.set(null, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen the way Android does for this intent, through its whole start. */
    public static <T extends Activity> T launch(Intent intent) {
        return Host.<T>screen(intent).get();
    }

    /** As launch, for a test that takes the screen through its later stages itself. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> screen(Intent intent) {
        try {
            ActivityController<T> screen = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            sScreens.add(screen);
            screen.setup();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Follows the screens the app opens from this one; the last one, once it opens no other. */
    public static Activity follow(Activity screen) {
        Application app = RuntimeEnvironment.getApplication();
        while (waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 3_000)) {
            Activity next = next();
            screen = next != null ? next : screen;
        }
        return screen;
    }

    /** The next screen the app started, launched; null when it started none. */
    public static Activity next() {
        Intent intent = started();
        return intent == null || intent.getComponent() == null ? null : launch(intent);
    }

    /** What the app started next, past the system's permission prompts (which come when they will); null: nothing. */
    public static Intent started() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** What the app starts next (as started), once it does. */
    public static Intent waitStarted() {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = started()) != null);
        return intent[0];
    }

    /** Runs what is due on the main thread, letting replies from the network arrive. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets one frame pass on the main thread (lists lay out their new rows). */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Delivers a broadcast to the receivers the manifest declares for it, as Android does. */
    public static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                        .onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Runs the main thread until the condition holds (or fails after 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        if (!waitFor(condition, 10_000)) {
            throw new AssertionError("timed out");
        }
    }

    /** Runs the main thread until the condition holds or the time is up; tells which. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            frame();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts the screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Saves a picture of the screen. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
