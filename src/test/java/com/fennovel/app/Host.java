package com.fennovel.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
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
import com.fennovel.app.common.SharedPre;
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

import de.greenrobot.event.EventBus;
import server.Store;
import server.TrackerServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which Android does and Robolectric does not: the stand-in server, binding
 * AssistProcessService to the binder its onBind returns, a fresh process (the app's singletons),
 * following the screens the app opens, and reading what is on screen.
 */
public final class Host {

    /** The screens launched so far, ended when the next process starts as Android would end them. */
    private static final List<ActivityController<?>> sScreens = new ArrayList<>();

    private Host() {
    }

    /** A new process for the app, with the stand-in server up and seeded. */
    public static TrackerServer start() {
        for (ActivityController<?> screen : sScreens) {
            try {
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            } catch (RuntimeException ended) {
                // the screen's process state is already gone
            }
        }
        sScreens.clear();
        TrackerServer server = TrackerServer.ensureStarted();
        server.reset();
        MainActivity.instance = null;
        GlobalData.setLatLng(null);
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // the system's ringtones and media files can be read
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        clear(SharedPre.class, "mSharedPre");
        clear(SharedPre.class, "share");
        clear(ServiceProcessProxy.class, "sInstance");
        clear(EventBus.class, "defaultInstance");
        clear(BleManager.class, "uniqueInstance");
        GlobalData.setUser(null);
        GlobalData.mTime = 60;
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AssistProcessService.ACTION).setPackage(app.getPackageName());
        bind.putExtra("assistprocess_bindcode", 0);
        IBinder binder = Robolectric.buildService(AssistProcessService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AssistProcessService.class), binder);
        BlePeer.bindControlService(app);
        return server;
    }

    /** A sign-in kept from an earlier run, as the sign-in screens save it, and restored for this one. */
    public static UserInfo signIn(TrackerServer server, String userId) {
        Store.User u = server.store().users.get(userId);
        SharedPre sp = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        sp.saveToken(server.store().login(userId));
        UserInfo user = new UserInfo();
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

    private static void clear(Class<?> cls, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen the way Android does for this intent, through its whole start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> screen = Robolectric.buildActivity(cls, intent);
            sScreens.add(screen);
            T activity = screen.setup().get();
            idle();
            return activity;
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
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : launch(intent);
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
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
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
