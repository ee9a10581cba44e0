/*
 * Drives the alarm screens (list, filter, detail) and the JPush message receiver as a user would.
 * It works through Host helpers against the TrackerServer store. The @Before method starts the
 * server and signs in account "1001", whose stored alarms and filters each test reads back through
 * server.store() after acting on the screens. List contents are read from the adapter rather than
 * the drawn rows, and every asynchronous reply is awaited with Host.waitFor. Push tests hand a
 * built broadcast to the app and inspect the shadowed NotificationManager and the intents it
 * saved.
 */
package com.fennovel.app.jobs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.device.CancelShareNotifyActivity;
import com.fennovel.app.yunche.activity.MyVehicleActivity;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.message.AlarmDetailActivity;
import com.fennovel.app.modules.message.FiltrateActivity;
import com.fennovel.map.MyLatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;
import server.Store;
import server.TrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15, alarms and push: the alarm list, its filter, an alarm on the map, pushes and their notifications. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    /**
     * Rows are matched to vehicles by these IMEIs; the search test relies on them ending in 00001
     * and 00002.
     */
    private static final String XIAOLAN = "860000000000001", XIAOHONG = "860000000000002";
    private TrackerServer server;
    /**
     * Filled only once a test registers this object on EventBus; only the last push test does so.
     */
    private final List<EventBusModel> events = new ArrayList<>();

    @Before
    public void signedIn() {
        // Kept so the tests can check what the app's requests changed in the store.
        server = Host.start();
        Host.signIn(server, "1001");
    }

    public void onEventMainThread(EventBusModel event) {
        events.add(event);
    }

    @Test
    public void alarmListPagesAndSearchesByNameAndImeiDigits() {
        AlarmActivity alarms = Host.launch(AlarmActivity.class); // as the home screen's message button starts it
        ListView rows = Host.list(alarms, R.id.common_listview);
        // The first page holds ten rows. Dragging to the end loads the other three, and a second
        // drag adds none, so 13 is every alarm the account has.
        Host.waitFor(() -> shown(rows).size() == 10);
        assertEquals("震动报警", shown(rows).get(0).statusName); // newest first
        swipeUp(rows);
        Host.waitFor(() -> shown(rows).size() == 13);
        swipeUp(rows);
        // A plain frame instead of waitFor, because the count is expected to stay unchanged after
        // the second drag.
        Host.frame();
        assertEquals(13, shown(rows).size());

        search(alarms, "小红");
        Host.waitFor(() -> shown(rows).size() == 4);
        for (AlarmInfo a : shown(rows)) {
            assertEquals(XIAOHONG, a.imei);
        }
        // Searching by IMEI digits gives the other vehicle's alarms: 9 rows, and with the 4 found
        // by name above that makes all 13.
        search(alarms, "00001");
        Host.waitFor(() -> shown(rows).size() == 9 && XIAOLAN.equals(shown(rows).get(8).imei));
        // No IMEI ends this way, so the list falls back to its empty text.
        search(alarms, "00003");
        Host.waitFor(() -> Host.texts(alarms).contains("暂无数据"));
    }

    @Test
    public void selectedAlarmsAreDeletedAndAllCleared() {
        AlarmActivity alarms = Host.launch(AlarmActivity.class);
        ListView rows = Host.list(alarms, R.id.common_listview);
        Host.waitFor(() -> shown(rows).size() == 10);
        // Puts the list into selection mode, which shows the delete bar.
        alarms.findViewById(R.id.common_delete).performClick();
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.device_alarm_delete_contral_bar).getVisibility());
        alarms.findViewById(R.id.device_alarm_delete_contral_delete).performClick(); // nothing selected yet
        // With nothing selected, delete opens no confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestDialog());
        // List position n is shown() index n-1, as the detail test also relies on. Positions 1 and
        // 2 are the newest alarms, 3001 and 3002, and position 3 is toggled off again below.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        rows.performItemClick(rows.getChildAt(3), 3, 0);
        rows.performItemClick(rows.getChildAt(3), 3, 0); // tapped again: not selected
        alarms.findViewById(R.id.device_alarm_delete_contral_delete).performClick();
        Host.confirm();
        // 13 minus the 2 deleted leaves 11 in the store. The reloaded first page is full again and
        // no longer starts with 3001.
        Host.waitFor(() -> ids(server.store().alarms).size() == 11 && shown(rows).size() == 10
                && !"3001".equals(shown(rows).get(0).id));
        assertFalse(ids(server.store().alarms).contains("3001"));
        assertFalse(ids(server.store().alarms).contains("3002"));
        assertTrue(ids(server.store().alarms).contains("3003"));

        // Clearing empties the store for the account and leaves the list on its empty text.
        alarms.findViewById(R.id.device_alarm_delete_contral_clear).performClick();
        Host.confirm();
        Host.waitFor(() -> Host.texts(alarms).contains("暂无数据"));
        assertEquals(0, server.store().alarms.size());
    }

    @Test
    public void filterSavesAlarmTypesAndVehiclesAndTheListFollows() {
        // A controller rather than a plain launch, so the test can replay the list's lifecycle by
        // hand when the filter covers it and when it comes back.
        ActivityController<AlarmActivity> screen = Host.screen(new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class));
        AlarmActivity alarms = screen.get();
        ListView rows = Host.list(alarms, R.id.common_listview);
        Host.waitFor(() -> shown(rows).size() == 10);

        FiltrateActivity filter = openFilter(screen);
        ListView types = Host.list(filter, R.id.common_listview);
        Host.waitFor(() -> types.getChildCount() > 2);
        // The confirm button counts the checked alarm types: all six start on, and unchecking one
        // shows 5.
        assertTrue(Host.texts(filter).contains("确定(6)"));
        types.performItemClick(types.getChildAt(1), 1, 0); // 震动报警 off
        assertTrue(Host.texts(filter).contains("确定(5)"));
        filter.findViewById(R.id.fill_confirm).performClick();
        Host.waitFor(filter::isFinishing);
        back(screen);
        // The list only changes after back() replays onRestart, onStart and onResume; the filter
        // itself just saves.
        Host.waitFor(() -> shown(rows).size() == 10 && !types(shown(rows)).contains("震动报警"));
        // A type turned off is saved as "0" in the account's alarmFilter, keyed by its name.
        assertEquals("0", server.store().users.get("1001").alarmFilter.get("震动报警"));

        filter = openFilter(screen);
        filter.findViewById(R.id.tvVehicle).performClick();
        ListView vehicles = Host.list(filter, R.id.common_listview2);
        Host.waitFor(() -> vehicles.getChildCount() > 3);
        vehicles.performItemClick(vehicles.getChildAt(2), 2, 0); // 小红 off
        filter.findViewById(R.id.fill_confirm2).performClick();
        Host.waitFor(filter::isFinishing);
        back(screen);
        // Of the 9 alarms of XIAOLAN, 3 are the filtered-out type, leaving 6.
        Host.waitFor(() -> shown(rows).size() == 6);
        for (AlarmInfo a : shown(rows)) {
            assertEquals(XIAOLAN, a.imei);
            assertFalse("震动报警".equals(a.statusName));
        }
        assertEquals("0", server.store().users.get("1001").vehicleFilter.get(XIAOHONG));
    }

    /** Select-all sets every row; the count on the button and the box follow each row. */
    @Test
    public void filterSelectAllSetsEveryRow() {
        // Opened on its own, with no list behind it.
        FiltrateActivity filter = Host.launch(FiltrateActivity.class);
        ListView types = Host.list(filter, R.id.common_listview);
        Host.waitFor(() -> types.getChildCount() > 2);
        // With every type on, select-all turns them all off, shown as a count of 0 and an
        // unchecked box.
        filter.findViewById(R.id.rl_select).performClick();
        assertTrue(Host.texts(filter).contains("确定(0)"));
        assertFalse(((CheckBox) filter.findViewById(R.id.ibFlag1)).isChecked());
        types.performItemClick(types.getChildAt(2), 2, 0); // 断电报警 on
        assertTrue(Host.texts(filter).contains("确定(1)"));
        filter.findViewById(R.id.fill_confirm).performClick();
        Host.waitFor(filter::isFinishing);
        Map<String, String> saved = server.store().users.get("1001").alarmFilter;
        // All six types are saved, not only the changed ones, and only the one turned back on is
        // "1".
        assertEquals(6, saved.size());
        for (Map.Entry<String, String> e : saved.entrySet()) {
            assertEquals(e.getKey(), "断电报警".equals(e.getKey()) ? "1" : "0", e.getValue());
        }
        AlarmActivity alarms = Host.launch(AlarmActivity.class);
        ListView rows = Host.list(alarms, R.id.common_listview);
        // The account has exactly two alarms of that type.
        Host.waitFor(() -> shown(rows).size() == 2);
        assertEquals(Collections.singleton("断电报警"), new HashSet<>(types(shown(rows))));
    }

    @Test
    public void alarmDetailShowsTheAlarmOnTheMap() {
        AlarmActivity alarms = Host.launch(AlarmActivity.class);
        ListView rows = Host.list(alarms, R.id.common_listview);
        Host.waitFor(() -> shown(rows).size() == 10);
        AlarmInfo first = shown(rows).get(0); // no address: it is looked up from the position
        // Position 1 opens the newest alarm, the one kept in first.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        AlarmDetailActivity detail = (AlarmDetailActivity) Host.next();
        Host.waitFor(() -> Host.texts(detail).contains(first.statusName));
        List<String> texts = Host.texts(detail);
        assertTrue(texts.toString(), texts.contains("小蓝-粤B·E1001") && texts.contains(XIAOLAN) && texts.contains(first.pushTime));
        // No empty text view is left, so the address that was looked up has been filled in.
        assertFalse(texts.contains(""));
        MapView map = (MapView) ((ViewGroup) detail.findViewById(R.id.map)).getChildAt(0);
        assertEquals(18, map.getMap().getMapStatus().zoom, 0);
        // The alarm's stored lat and lng are put through gpsConversion before projecting, since
        // the map is compared in converted coordinates. The point must fall strictly inside the
        // map view.
        MyLatLng at = new MyLatLng(Double.parseDouble(first.lat), Double.parseDouble(first.lng));
        Point p = map.getMap().getProjection().toScreenLocation(at.gpsConversion(at).mLatLng);
        assertTrue(p + " in " + map.getWidth() + "x" + map.getHeight(),
                p.x > 0 && p.x < map.getWidth() && p.y > 0 && p.y < map.getHeight());
    }

    @Test
    public void alarmPushNotifiesAndOpensTheVehiclesAlarms() {
        // Extras carry the push type, vehicle, alarm name and sound; the message text becomes
        // "statusName：devName" in the notification.
        push("小红 震动报警", "{\"type\":\"alarm\",\"imei\":\"" + XIAOHONG + "\",\"statusName\":\"震动报警\",\"devName\":\"小红\","
                + "\"soundName\":\"emphasis_1.wav\"}");
        Notification n = onlyNotification();
        assertEquals("车辆定位", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("震动报警：小红", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationChannel channel = notifications().getNotificationChannel(n.getChannelId());
        // The soundName "emphasis_1.wav" is matched to the raw resource emphasis_1 of the app's
        // package, without its extension.
        assertEquals(Uri.parse("android.resource://com.fennovel.app/" + R.raw.emphasis_1), channel.getSound());
        assertTrue(channel.shouldVibrate());

        // The notification opens MainActivity; following the screens it starts must end on that
        // vehicle's alarm list with its imei extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Activity last = Host.follow(Host.launch(open));
        assertEquals(AlarmActivity.class, last.getClass());
        assertEquals(XIAOHONG, last.getIntent().getStringExtra("imei"));
        ListView rows = Host.list(last, R.id.common_listview);
        Host.waitFor(() -> shown(rows).size() == 4);
        for (AlarmInfo a : shown(rows)) {
            assertEquals(XIAOHONG, a.imei);
        }
    }

    @Test
    public void shareCancelPushShowsTheNoticeInFrontOrNotifiesBehind() {
        String cancel = "{\"type\":\"cancleVehicleShare\"}";
        // While the app is in front the notice screen is started directly and no notification is
        // posted.
        inFront(true);
        push("小红 已被取消分享", cancel);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CancelShareNotifyActivity.class.getName(), shown.getComponent().getClassName());
        CancelShareNotifyActivity notice = Host.launch(shown);
        assertTrue(Host.texts(notice).contains("小红 已被取消分享"));
        assertEquals(0, notifications().getActiveNotifications().length);

        // In the background the same push becomes a notification whose tap leads to
        // MyVehicleActivity.
        inFront(false);
        push("小红 已被取消分享", cancel);
        Notification n = onlyNotification();
        assertEquals("提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("小红 已被取消分享", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Activity last = Host.follow(Host.launch(shadowOf(n.contentIntent).getSavedIntent()));
        assertEquals(MyVehicleActivity.class, last.getClass());
    }

    /**
     * Sound and vibration follow the message settings; a push with no extras only tells the open
     * screens; without a signed-in account nothing is shown.
     */
    @Test
    public void pushFollowsTheSoundSettingsAndNeedsExtrasAndAnAccount() {
        SharedPre settings = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        // Both settings off give a channel with no sound and no vibration, though soundName is
        // set.
        settings.saveNoise(false);
        settings.saveVibrate(false);
        push("小蓝 断电报警", "{\"type\":\"alarm\",\"imei\":\"" + XIAOLAN + "\",\"statusName\":\"断电报警\",\"devName\":\"\","
                + "\"soundName\":\"emphasis_1.wav\"}");
        Notification n = onlyNotification();
        // With devName empty, the notification text falls back to the IMEI.
        assertEquals("断电报警：" + XIAOLAN, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationChannel channel = notifications().getNotificationChannel(n.getChannelId());
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());

        // Registered only now, so the event counted below comes from the push without extras
        // alone.
        EventBus.getDefault().register(this);
        notifications().cancelAll();
        // Without extras no notification is posted; the open screens get one event of type 5
        // instead.
        push("{\"type\":\"alarm\",\"imei\":\"" + XIAOLAN + "\",\"statusName\":\"震动报警\"}", null);
        assertEquals(0, notifications().getActiveNotifications().length);
        assertEquals(1, events.size());
        assertEquals(5, events.get(0).type);

        // With an empty saved account the push shows nothing and posts no event, so the count
        // stays at 1.
        settings.saveAccount("");
        push("小蓝 断电报警", "{\"type\":\"alarm\",\"imei\":\"" + XIAOLAN + "\",\"statusName\":\"断电报警\",\"devName\":\"小蓝\"}");
        assertEquals(0, notifications().getActiveNotifications().length);
        assertEquals(1, events.size());
    }

    // ---------------------------------------------------------------- helpers

    /** A JPush custom message, delivered as Android delivers it: to the receiver the manifest declares. */
    private static void push(String message, String extras) {
        // Package and category are both the app's package name, so the broadcast resolves to the
        // receiver the app declares.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        intent.putExtra(JPushInterface.EXTRA_TITLE, "报警");
        // Extras are left out when null, which is how the missing-extras case is tested.
        if (extras != null) {
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        }
        Host.broadcast(intent);
    }

    /** Whether Android ranks the app's process as in front (a screen of it is shown). */
    private static void inFront(boolean front) {
        // Replaces the process list with a single entry for this pid, at foreground or cached
        // importance.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification onlyNotification() {
        // Fails unless exactly one notification exists, so a test that pushes twice must cancel or
        // check in between.
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static FiltrateActivity openFilter(ActivityController<AlarmActivity> screen) {
        screen.get().findViewById(R.id.common_filtrate).performClick();
        // Host.next takes the screen the click started; the list is then paused and stopped as
        // when a new screen covers it.
        FiltrateActivity filter = (FiltrateActivity) Host.next();
        screen.pause().stop();
        return filter;
    }

    /** Back on the list once the screen above it closed. */
    private static void back(ActivityController<AlarmActivity> screen) {
        screen.restart().start().resume();
    }

    private static void search(AlarmActivity alarms, String text) {
        EditText box = alarms.findViewById(R.id.common_search_text);
        box.setText(text);
        // The search action sent through onEditorAction is what starts the list's search; setText
        // alone does not.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The alarms the list holds, in order. */
    private static List<AlarmInfo> shown(ListView rows) {
        List<AlarmInfo> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Adapter items that are not AlarmInfo are skipped, so only alarms are counted.
            if (rows.getAdapter().getItem(i) instanceof AlarmInfo) {
                out.add((AlarmInfo) rows.getAdapter().getItem(i));
            }
        }
        return out;
    }

    private static List<String> types(List<AlarmInfo> alarms) {
        List<String> out = new ArrayList<>();
        for (AlarmInfo a : alarms) {
            out.add(a.statusName);
        }
        return out;
    }

    private static List<String> ids(List<Store.Alarm> alarms) {
        List<String> out = new ArrayList<>();
        for (Store.Alarm a : alarms) {
            out.add(a.id);
        }
        return out;
    }

    /** A finger flinging the list up to its end. */
    private static void swipeUp(View list) {
        // One gesture with the same down time throughout. Ten moves 50 ms apart carry the finger
        // from y 300 to -1700, 2000 px up, well past the list's height, before it lifts.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, 300 - i * 200, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, -1700, 0));
    }
}
