package com.fennovel.app;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belverio.bl.ble.BleManager;
import com.belverio.bl.ble.BleManagerControlService;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.misc.db.dao.MessageCenterDao;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.yzydownloads.DownLoadManager;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.views.widget.NoPaddingTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.service.AssistProcessService;
import com.fennovel.app.service.ServiceProcessProxy;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which Android does and Robolectric does not: the stand-in server, binding
 * AssistProcessService and BleManagerControlService to the binders their onBind returns, a fresh
 * process (the app's singletons), following the screens the app opens, and reading what is on screen.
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
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleManagerControlService.class),
                Robolectric.buildService(BleManagerControlService.class).create().get().onBind(null));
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
        for (Object client : new Object[]{ReflectionHelpers.getStaticField(OkHttp3Utils.class, "sClient"),
                ReflectionHelpers.getStaticField(DownLoadManager.class, "sInstance")}) {
            if (client instanceof DownLoadManager) {
                client = ReflectionHelpers.getField(client, "mClient");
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

    /** Sets a static field; null empties a collection or map that cannot be replaced. */
    @SuppressWarnings("rawtypes")
    private static void set(Class<?> cls, String field, Object value) {
        Object old = ReflectionHelpers.getStaticField(cls, field);
        if (value == null && old instanceof java.util.Collection) {
            ((java.util.Collection) old).clear();
        } else if (value == null && old instanceof java.util.Map) {
            ((java.util.Map) old).clear();
        } else {
            ReflectionHelpers.setStaticField(cls, field, value);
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

    /** Taps the view and launches the screen it starts, which must be of the given class. */
    public static <T extends Activity> T open(View view, Class<T> cls) {
        view.performClick();
        Intent next = waitStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(next);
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

    /** Runs the main thread's clock on by this long, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets one frame pass on the main thread (lists lay out their new rows). */
    public static void frame() {
        idleFor(20);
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

    /** Runs the main thread until the condition holds (or fails after 20 s: a loaded machine is slow). */
    public static void waitFor(BooleanSupplier condition) {
        if (!waitFor(condition, 20_000)) {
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
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts the view shows. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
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

    /** The text of the text view (or NoPaddingTextView) with this id. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        View view = root.findViewById(id);
        if (view instanceof NoPaddingTextView) {
            view = ((NoPaddingTextView) view).getTextView();
        }
        return ((TextView) view).getText().toString();
    }

    /** The list of the screen's pull-to-refresh view with this id. */
    public static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** A drag up at the end of the list, as the user pulls for the next page. */
    public static void pullUp(Activity a) {
        PullToRefreshListView ptr = a.findViewById(R.id.common_listview);
        ListView list = ptr.getRefreshableView();
        Host.frame();
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            Host.frame();
        }
        list.scrollListBy(list.getHeight() / 2);
        Host.frame();
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 5;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** What the popup window shown last holds; null when none is showing. */
    public static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null : popup.getContentView();
    }

    /** Taps the positive button of the alert dialog shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A vehicle photo picked on the screen: its photo row, the album choice, and the system's picker
     * answering with a small picture.
     */
    public static void pickPhoto(Activity screen) throws IOException {
        screen.findViewById(R.id.flVehImg).performClick();
        popup().findViewById(R.id.tvPhoto).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("bike", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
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
