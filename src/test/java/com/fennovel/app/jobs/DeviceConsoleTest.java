/*
 * Robolectric tests drive the app's device screens against an in-process tracker server. Each test
 * starts the server, signs in as user 1001, and launches a screen with the extras its menu would
 * put. It then waits for on-screen text, toasts, or the server's Store (vehicle flags, media,
 * records, instructions) to change. Tests also write to the Store directly, setting status, owner,
 * command rules or media, to steer what the server answers. View-tree walkers find shown views and
 * media grid cells, because pager pages share ids. The ThreadSleep shadow lets background device
 * threads sleep in real time for the V50 test only.
 */
package com.fennovel.app.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.Host;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.modules.device.DeviceConditionActivity;
import com.fennovel.app.modules.device.DeviceControlActivity;
import com.fennovel.app.modules.device.DeviceDetailActivity;
import com.fennovel.app.modules.device.DeviceMalfunctionActivity;
import com.fennovel.app.modules.device.DeviceRecordActivity;
import com.fennovel.app.modules.device.MediaPhotographActivity;
import com.fennovel.app.modules.device.MediaVideoDetailsActivity;
import com.fennovel.app.modules.device.RemoteControlActivity;
import com.fennovel.app.modules.device.RemoteRealTimeActivity;
import com.fennovel.app.modules.device.TailingDataStatisticsActivity;
import com.fennovel.app.modules.device.V50ControlActivity;
import com.fennovel.app.views.PhotographView;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.Store;
import server.TrackerServer;

import static com.fennovel.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24 and 25: device console, remote monitoring, photos and videos, voice records, V50, details, condition, mileage. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConsoleTest {
    /**
     * The vehicle that the server's store holds for user 1001. setUp looks it up, and every intent
     * builder here puts it as "imei".
     */
    private static final String IMEI = "860000000000001";
    /**
     * Started anew by setUp before each test; tests read store() from it to check what a click
     * changed on the server side.
     */
    private TrackerServer server;
    /**
     * The store's vehicle record, used both to steer server replies (status, owner, command rules)
     * and to read back the effect of commands.
     */
    private Store.Vehicle car;

    /**
     * Order matters: the server must be up before signIn, and the store exists only after start,
     * so the vehicle lookup comes last.
     */
    @Before
    public void setUp() {
        server = Host.start();
        Host.signIn(server, "1001");
        car = server.store().vehicles.get(IMEI);
    }

    // ------------------------------------------------------------------ console

    /** The extras DeviceSingleActivity's console menu puts. */
    private static Intent console(Class<?> screen, String status) {
        // Mirrors the console menu's bundle; only status varies by caller, and every test here
        // passes "1".
        Bundle b = new Bundle();
        b.putString("tripflag", "1");
        b.putString("imei", IMEI);
        b.putString("icon", "bike");
        b.putString("devicename", "小蓝");
        b.putString("Status", status);
        b.putString("ActivationFlag", "1");
        b.putString("ExpireFlag", "1");
        b.putString("isobd", "0");
        // userid and arraylist go in as Serializable values rather than strings; the list is
        // empty.
        b.putSerializable("userid", "1001");
        b.putSerializable("arraylist", new ArrayList<>());
        // Built on the application context because no calling Activity exists in the test;
        // Host.launch starts the screen from this intent.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(b);
    }

    @Test
    public void quickCommands() {
        // The wait on the 50.6 data value makes sure device data has loaded before any button is
        // clicked.
        DeviceControlActivity a = Host.launch(console(DeviceControlActivity.class, "1"));
        Host.waitFor(() -> text(a, R.id.device_data_value).contains("50.6"));
        assertTrue(Host.texts(a).contains("静止"));
        // The toast shows the reply reached the screen; the store's status of "3" afterwards shows
        // the server applied the command.
        a.findViewById(R.id.device_control_rb_unset).performClick();
        Host.waitFor(() -> "撤防成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", car.vehicleDeviceStatus);
        // The cut button toggles. The first click sets oilEleStatus to "1" and relabels the
        // button; the second returns it to "0" with the old label. Each wait checks both server
        // state and label, so a request without a UI update fails.
        a.findViewById(R.id.device_control_rb_cutedwon).performClick();
        Host.waitFor(() -> "1".equals(car.oilEleStatus) && text(a, R.id.device_control_rb_cutedwon).equals("恢复油电"));
        a.findViewById(R.id.device_control_rb_cutedwon).performClick();
        Host.waitFor(() -> "0".equals(car.oilEleStatus) && text(a, R.id.device_control_rb_cutedwon).equals("断油电"));
    }

    @Test
    public void consoleRules() {
        // setDefence now needs a password and findCar is hidden. The saved account password is
        // what the dialog's entry is compared with.
        car.commandPasswords.add("setDefence");
        car.hiddenCommands.add("findCar");
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveUserPswd("abc123456");
        DeviceControlActivity a = Host.launch(console(DeviceControlActivity.class, "1"));
        Host.waitFor(() -> text(a, R.id.device_data_value).contains("50.6"));
        // a command the device lacks is not offered
        assertFalse(a.findViewById(R.id.device_control_rb_findcar).isShown());
        // Written straight into the store before the arm click, so the later check for "2" shows
        // the arm command changed it.
        car.vehicleDeviceStatus = "3";
        // a command with a password: a wrong one is refused, the account's is sent
        a.findViewById(R.id.device_control_rb_set).performClick();
        // The set click opened the password dialog, so the latest dialog is that one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.views_command_password)).setText("abc000000");
        dialog.findViewById(R.id.views_command_ok).performClick();
        // Asserted without any wait, so the refusal must happen synchronously inside the OK click,
        // before any reply from the server.
        assertEquals("指令密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.views_command_password)).setText("abc123456");
        dialog.findViewById(R.id.views_command_ok).performClick();
        Host.waitFor(() -> "设防成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", car.vehicleDeviceStatus);
        // an offline device keeps the command for later
        car.status = "0";
        a.findViewById(R.id.device_control_rb_unset).performClick();
        Host.waitFor(() -> "指令已缓存，设备上线后执行".equals(ShadowToast.getTextOfLatestToast()));
        // The status stays "2" because the command was only queued; the newest stored instruction
        // carries isOffLine "1".
        assertEquals("2", car.vehicleDeviceStatus);
        assertEquals("1", server.store().instructions.get(server.store().instructions.size() - 1).isOffLine);
    }

    @Test
    @Config(shadows = ThreadSleep.class)
    public void v50Console() {
        // Both flags are set before launch, so the first status read lists the two open items in
        // the info line, joined by "、".
        car.v50Status.put("statusLeftFrontDoor", "1");
        car.v50Status.put("statusTrunk", "1");
        V50ControlActivity a = Host.launch(console(V50ControlActivity.class, "1"));
        Host.waitFor(() -> text(a, R.id.v50_info_tv).equals("左前门未关闭、尾箱未关闭"));
        assertTrue(a.findViewById(R.id.v50_back_status).isShown());
        // no series chosen yet ("0"): the series list opens
        Host.waitFor(() -> Host.popup() != null);
        ListView series = Host.popup().findViewById(R.id.v50_pop_lv);
        // Four series are offered; clicking position 2 is expected to make "2" the current type.
        assertEquals(4, series.getAdapter().getCount());
        series.performItemClick(null, 2, 2);
        // the device's answer sets the series the screen sends its commands for
        Host.waitFor(() -> "2".equals(ReflectionHelpers.getField(a, "mCurrentType")));
        assertEquals("2", car.v50Status.get("series"));
        a.findViewById(R.id.v50_unlock_tv).performClick();
        // Unlock is checked on the server (statusBurglar "0") and on screen (the sent toast) in
        // one wait.
        Host.waitFor(() -> "0".equals(car.v50Status.get("statusBurglar")) && "指令发送成功".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.v50_find_tv).performClick();
        // The find command reaches the server exactly once, so findCarCount goes from 0 to 1.
        Host.waitFor(() -> car.findCarCount == 1);
    }

    /** A device thread's sleep takes real time (Robolectric's clock would only jump ahead). */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class ThreadSleep extends ShadowPausedSystemClock {
        /**
         * Replaces SystemClock.sleep for the test's shadowed class; the caller's thread decides
         * the behaviour.
         */
        @Implementation
        protected static void sleep(long millis) {
            // On the main looper, the paused clock's own sleep is kept, so the main loop's virtual
            // time advances as before.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            // Any other thread blocks for real, so a device thread's delay passes while the test's
            // waits keep polling.
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag swallowed by the catch, so the thread's own code can
                // still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    // ------------------------------------------------------------------ remote monitoring and media

    /** The extras DeviceSingleActivity's remote-monitoring menu puts. */
    private static Intent remote(boolean live) {
        // rvcFlag decides whether the live-video tile appears. With false, remoteRules finds a
        // single tile; with true, tile 1 is live video.
        Bundle b = new Bundle();
        b.putString("imei", IMEI);
        b.putBoolean("rvcFlag", live);
        b.putBoolean("photoFlag", true);
        b.putBoolean("cameraFlag", true);
        b.putBoolean("videoFlag", true);
        return new Intent(RuntimeEnvironment.getApplication(), RemoteControlActivity.class).putExtras(b);
    }

    /**
     * Opens the photo screen directly for any IMEI; mediaRules also passes one the store has no
     * files for.
     */
    private static Intent media(String imei) {
        return new Intent(RuntimeEnvironment.getApplication(), MediaPhotographActivity.class).putExtra("imei", imei)
                .putExtra("photoFlag", true).putExtra("videoFlag", true).putExtra("cameraFlag", true);
    }

    /**
     * Walks the tree depth-first, root before children, and adds every view of the class, the root
     * included. It returns the same out list so callers can iterate on it directly. A view that is
     * not a ViewGroup ends the loop at once.
     */
    private static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), cls, out);
        }
        return out;
    }

    /** The shown view with this id (pages of a pager share ids). */
    private static View shown(Activity a, int id) {
        for (View v : find(a.getWindow().getDecorView(), View.class, new ArrayList<>())) {
            if (v.getId() == id && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The day grid that holds the file and the file's position in it; null when no day has it. */
    private static Object[] cell(Activity media, String fname) {
        // Scans every day grid in turn and returns the first grid holding the name, with the
        // position boxed as an Integer at index 1.
        for (PhotographView day : find(media.getWindow().getDecorView(), PhotographView.class, new ArrayList<>())) {
            for (int i = 0; i < day.getAdapter().getCount(); i++) {
                if (((UserFileEntity) day.getAdapter().getItem(i)).getFname().equals(fname)) {
                    return new Object[]{day, i};
                }
            }
        }
        return null;
    }

    /**
     * Precondition: the file is already in a grid. Callers wait for cell to be non-null first,
     * because a null here makes c[0] throw NullPointerException.
     */
    private static MediaVideoDetailsActivity open(Activity media, String fname) {
        Object[] c = cell(media, fname);
        PhotographView day = (PhotographView) c[0];
        int i = (Integer) c[1];
        // Clicking the grid's child at position i opens the details screen. Host.frame then lets
        // that new screen lay out before views are looked up.
        day.performItemClick(day.getChildAt(i), i, i);
        MediaVideoDetailsActivity details = (MediaVideoDetailsActivity) Host.next();
        Host.frame();
        return details;
    }

    /**
     * Keeps only the last eight digits of the millisecond time. For example, 1700000012345 %
     * 100000000 = 12345, giving IMEI + "_912345.png". Times that differ by a multiple of 100000000
     * ms therefore get the same name.
     */
    private static String fname(long time) {
        return IMEI + "_9" + time % 100000000 + ".png";
    }

    /** Photos of the vehicle taken at these times, in place of its others. */
    private void photos(long... times) {
        // Clears the vehicle's existing media first, so the grids show only the given times. Other
        // vehicles' files are left.
        server.store().media.removeIf(m -> m.imei.equals(IMEI));
        for (long t : times) {
            Store.MediaFile f = new Store.MediaFile();
            // The id uses the same "9" plus eight-digit suffix as the file name, and the thumbnail
            // key is built from that id.
            f.id = "9" + t % 100000000;
            f.imei = IMEI;
            f.fileType = "PIC";
            f.fname = fname(t);
            f.key = "media/" + f.fname;
            f.shrinkKey = "media/" + IMEI + "_" + f.id + "_s.png";
            f.time = t;
            server.store().media.add(f);
        }
    }

    private boolean hasMedia(String fname) {
        // Takes the store object's monitor while streaming its media list. The read cannot overlap
        // any code that changes the list under that same lock.
        synchronized (server.store()) {
            return server.store().media.stream().anyMatch(f -> f.fname.equals(fname));
        }
    }

    @Test
    public void photosAndVideos() throws Exception {
        // Tile 0 of the remote grid opens the media screen. Host.next returns that screen once it
        // has started.
        RemoteControlActivity rc = Host.launch(remote(true));
        Host.frame();
        assertTrue(Host.texts(rc).containsAll(List.of("拍照/视频", "实时视频")));
        GridView tiles = rc.findViewById(R.id.mGridView);
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        Activity m = Host.next();
        // These names, and the 7001 photo waited on next, come from the server's seeded media.
        // Waiting for both a video and the oldest photo shows the listing has loaded.
        String photo = IMEI + "_7003.png", video = IMEI + "_7004.mp4";
        Host.waitFor(() -> cell(m, video) != null && cell(m, IMEI + "_7001.png") != null);
        // a photo: shown, saved, shared, deleted
        MediaVideoDetailsActivity d = open(m, photo);
        Host.waitFor(() -> shown(d, R.id.tool_parent) != null);
        // a save that fails (a file stands where the media folder goes) can be tried again
        File folder = new File(C.MEDIA_PATH), aside = new File(folder.getPath() + ".aside");
        // Creates the parent first so that createNewFile can succeed even when no media folder
        // existed yet.
        folder.getParentFile().mkdirs();
        folder.renameTo(aside);
        assertTrue(folder.createNewFile());
        shown(d, R.id.save_image).performClick();
        Host.waitFor(() -> "文件保存失败!".equals(ShadowToast.getTextOfLatestToast()));
        folder.delete();
        aside.renameTo(folder);
        shown(d, R.id.save_image).performClick();
        File saved = new File(C.MEDIA_PATH, photo);
        Host.waitFor(saved::isFile);
        shown(d, R.id.share_image).performClick();
        // Sharing starts a chooser; the real share intent sits inside its EXTRA_INTENT. Its stream
        // is the file Uri of the copy just saved.
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(android.net.Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The navigation bar's right icon asks for deletion, and tv_ok confirms. The wait checks
        // both the server's media and the grid.
        d.mNv.getRightIv().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Host.waitFor(() -> !hasMedia(photo) && cell(m, photo) == null);
        d.finish();
        // a video: downloaded, played, saved, shared
        MediaVideoDetailsActivity v = open(m, video);
        // The first tap on the player downloads the clip into MEDIA_PATH; only the second, after
        // the file exists, plays it with the 00:10 length.
        shown(v, R.id.frame_vd_dpv).performClick();
        File clip = new File(C.MEDIA_PATH, video);
        Host.waitFor(clip::isFile);
        shown(v, R.id.frame_vd_dpv).performClick();
        Host.frame();
        assertNotNull(shown(v, R.id.frame_video_view));
        assertTrue(Host.texts(v).contains("00:10"));
        shown(v, R.id.save_image).performClick();
        // A saved video goes to the app's DCIM external files folder, not to MEDIA_PATH as the
        // photo did.
        Host.waitFor(() -> new File(v.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM), video).isFile());
        shown(v, R.id.share_image).performClick();
        share = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
    }

    @Test
    public void mediaRules() {
        // Yesterday at noon in the device's zone. Before is 172800000 ms earlier, so the five
        // photos form two day groups of three and two.
        long noon = LocalDate.now().minusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long before = noon - 2 * 86_400_000L;
        photos(noon, noon + 60_000, noon + 120_000, before, before + 60_000);
        Activity m = Host.launch(media(IMEI));
        Host.waitFor(() -> cell(m, fname(before)) != null);
        Host.frame();
        // the page paged to is the one deleted, from the server and from the day
        MediaVideoDetailsActivity d = open(m, fname(noon + 120_000));
        ((androidx.viewpager.widget.ViewPager) d.findViewById(R.id.frame_view_pager)).setCurrentItem(1);
        Host.frame();
        d.mNv.getRightIv().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Host.waitFor(() -> !hasMedia(fname(noon + 60_000)) && cell(m, fname(noon + 60_000)) == null);
        assertNotNull(cell(m, fname(noon + 120_000)));
        d.finish();
        // mark mode: a whole day picked and deleted
        PhotographView day = (PhotographView) cell(m, fname(before))[0];
        // A long click enters mark mode. The day's check box lives in the grid's parent, and
        // ticking it picks every file of that day.
        day.getOnItemLongClickListener().onItemLongClick(day, day.getChildAt(0), 0, 0);
        Host.frame();
        ((View) day.getParent()).findViewById(R.id.ck_day_pick).performClick();
        m.findViewById(R.id.media_delete).performClick();
        // After deleting the whole earlier day, its grid goes away and the take bar returns; one
        // PhotographView is left.
        Host.waitFor(() -> !hasMedia(fname(before)) && !hasMedia(fname(before + 60_000)) && m.findViewById(R.id.media_take_bar).isShown());
        Host.frame();
        assertEquals(1, find(m.getWindow().getDecorView(), PhotographView.class, new ArrayList<>()).size());
        // a video taken by the in-car camera, 10 s long
        m.findViewById(R.id.media_take_video).performClick();
        // The take button starts the length picker for a result. The test launches the picker
        // itself, then hands its result back with receiveResult, because Robolectric does not
        // route results between activities.
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        Activity picker = Host.launch(pick);
        // The inside camera plus list item 2 are expected to produce the command text
        // "VIDEO,in,10".
        picker.findViewById(R.id.frame_rg_rb_in).performClick();
        picker.findViewById(R.id.fl_time_select).performClick();
        ListView lengths = Host.popup().findViewById(R.id.picker_list);
        lengths.performItemClick(null, 2, 2);
        picker.findViewById(R.id.frame_tv_ok).performClick();
        shadowOf(m).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.waitFor(() -> "指令发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("VIDEO,in,10", car.lastCommand);
        // a vehicle without files
        Activity none = Host.launch(media("860000000000002"));
        Host.waitFor(() -> none.findViewById(R.id.views_loading_no_result).isShown());
    }

    @Test
    public void liveVideo() {
        // With rvcFlag true, tile 1 opens live video.
        RemoteControlActivity rc = Host.launch(remote(true));
        Host.frame();
        GridView tiles = rc.findViewById(R.id.mGridView);
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        // peekNextStartedActivity leaves the intent in the queue, so CAMER_FLAG can be checked
        // before Host.next takes the started screen.
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("1", opened.getStringExtra("CAMER_FLAG"));
        RemoteRealTimeActivity live = (RemoteRealTimeActivity) Host.next();
        // the video service gave a stream: the state line clears and the player runs
        Host.waitFor(() -> text(live, R.id.real_time_state).isEmpty());
        assertTrue(live.findViewById(R.id.real_time_switch).isShown());
    }

    @Test
    public void remoteRules() {
        // no live video without rvcFlag; the photo tile alone
        RemoteControlActivity rc = Host.launch(remote(false));
        Host.frame();
        GridView tiles = rc.findViewById(R.id.mGridView);
        // With rvcFlag false, the adapter holds only the photo tile.
        assertEquals(1, tiles.getAdapter().getCount());
        // an offline device gives no live video
        car.status = "0";
        RemoteControlActivity rc2 = Host.launch(remote(true));
        Host.frame();
        GridView tiles2 = rc2.findViewById(R.id.mGridView);
        tiles2.performItemClick(tiles2.getChildAt(1), 1, 1);
        Host.waitFor(() -> "设备不在线".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    // ------------------------------------------------------------------ voice records

    /** The extras DeviceSingleActivity's record menu puts. */
    private static Intent records() {
        // A null longRecordValue is put explicitly, so the key exists in the bundle with no value.
        Bundle b = new Bundle();
        b.putString("mctype", "TL310");
        b.putString("isSetTime", "0");
        b.putString("imei", IMEI);
        b.putString("longRecordValue", null);
        return new Intent(RuntimeEnvironment.getApplication(), DeviceRecordActivity.class).putExtras(b);
    }

    /** The row of the record that lasts this long, scrolled into view. */
    private static View recordRow(ListView list, int seconds) {
        // Matches rows whose stype is 0 and whose duration equals the seconds. The first such row
        // wins, and null is returned if none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageEntity && ((MessageEntity) item).getStype() == 0 && ((MessageEntity) item).getDuration() == seconds) {
                // Scrolling the position into view gives it a child view. The child index is the
                // adapter position minus the first visible position.
                list.setSelection(i);
                Host.frame();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /** Sends the first record time of the picker. */
    private static void sendRecord(Activity a) {
        // bt_send opens the time popup, and time_select_complete accepts the picker's first time
        // without changing it.
        a.findViewById(R.id.bt_send).performClick();
        Host.popup().findViewById(R.id.time_select_complete).performClick();
    }

    @Test
    public void voiceRecords() {
        DeviceRecordActivity a = Host.launch(records());
        ListView list = Host.list(a, R.id.common_listview);
        // The seeded records last 10, 20 and 30 seconds, shown with a ″ suffix. After one send,
        // the store holds four records.
        Host.waitFor(() -> a.findViewById(R.id.bt_send).isShown() && Host.texts(a).containsAll(List.of("10″", "20″", "30″")));
        Host.frame();
        // a record command: the device records, the screen tells it was sent
        sendRecord(a);
        Host.waitFor(() -> Host.texts(a).contains("录音发送成功"));
        assertEquals(4, server.store().records.size());
        // the newest record plays, and can then be shared
        recordRow(list, 30).findViewById(R.id.record_item_voice).performClick();
        Host.waitFor(() -> recordRow(list, 30).findViewById(R.id.record_item_share).isShown());
        // a clear cancelled, the oldest deleted alone, then all cleared
        a.getNavigation().getRightIv().performClick();
        Host.frame();
        a.findViewById(R.id.tv_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only the 10-second row is ticked. After the confirm, store record 6001 is gone and the
        // other two remain.
        recordRow(list, 10).findViewById(R.id.record_item_check).performClick();
        a.findViewById(R.id.tv_delete).performClick();
        Host.confirm();
        Host.waitFor(() -> !Host.texts(a).contains("10″"));
        assertTrue(Host.texts(a).containsAll(List.of("20″", "30″")));
        assertTrue(server.store().records.stream().noneMatch(r -> r.id.equals("6001")));
        // Clear removes every record of this IMEI from the store, not just the rows on screen.
        a.getNavigation().getRightIv().performClick();
        a.findViewById(R.id.tv_clear).performClick();
        Host.confirm();
        Host.waitFor(() -> !Host.texts(a).contains("20″"));
        assertTrue(server.store().records.stream().noneMatch(r -> r.imei.equals(IMEI)));
    }

    @Test
    public void recordRules() {
        // Set offline before launch, so the record command is held and the store stays at three
        // records.
        car.status = "0";
        DeviceRecordActivity a = Host.launch(records());
        Host.waitFor(() -> a.findViewById(R.id.bt_send).isShown() && Host.texts(a).contains("30″"));
        Host.frame();
        // offline: the command waits for the device
        sendRecord(a);
        Host.waitFor(() -> Host.texts(a).contains("等待设备上线后发送"));
        assertEquals(3, server.store().records.size());
        // back online: a tap on the waiting command sends it again
        car.status = "1";
        Host.frame();
        ListView list = Host.list(a, R.id.common_listview);
        // Only the visible children are scanned, and only rows whose notes view is shown get
        // tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView notes = list.getChildAt(i).findViewById(R.id.record_item_notes);
            if (notes != null && notes.isShown()) {
                notes.performClick();
            }
        }
        Host.waitFor(() -> Host.texts(a).contains("录音发送成功"));
        assertEquals(4, server.store().records.size());
    }

    // ------------------------------------------------------------------ details, condition, faults

    @Test
    public void deviceDetails() {
        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class).putExtra("imei", IMEI));
        // The device name shows last, so waiting on it means the detail reply is on screen before
        // the other fields are read.
        Host.waitFor(() -> text(a, R.id.device_detail_device_tv).equals("TL310-0001"));
        Store.Point p = server.store().lastPoint(IMEI);
        // The SIM field joins the number with its state in parentheses.
        assertEquals("1440000000001(正常)", text(a, R.id.device_detail_sim_tv));
        assertEquals("86%", text(a, R.id.device_detail_batteryView_can_use));
        assertEquals("设备静止", text(a, R.id.device_detail_state_tv));
        assertEquals(String.valueOf(p.lat), text(a, R.id.device_detail_lng_tv));
        assertEquals("粤B·E1001", text(a, R.id.device_detail_num_tv));
        assertEquals("1268.4", text(a, R.id.tvTotalKm));
        Host.waitFor(() -> !text(a, R.id.device_detail_setting_tv).isEmpty());
    }


    @Test
    public void conditionAndFaults() {
        // Adds 25 faults, each a day plus i minutes old. The total of 28 means the store already
        // held three, including the seeded E07 fault shown first.
        for (int i = 0; i < 25; i++) {
            Store.Failure f = new Store.Failure();
            f.failureCode = "E" + (10 + i);
            f.failureName = "故障" + i;
            f.time = System.currentTimeMillis() - 86_400_000L - i * 60_000L;
            car.failures.add(f);
        }
        Bundle b = new Bundle();
        b.putString("imei", IMEI);
        b.putString("devicename", "小蓝");
        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DeviceConditionActivity.class).putExtras(b));
        Host.waitFor(() -> text(a, R.id.tvMileageRight).equals("1268.4"));
        assertTrue(text(a, R.id.tvErroNum).endsWith(" 28"));
        assertEquals("50.6", text(a, R.id.tvBatteryVoltageRight));
        a.findViewById(R.id.rlErroNum).performClick();
        DeviceMalfunctionActivity m = (DeviceMalfunctionActivity) Host.next();
        ListView list = Host.list(m, R.id.common_listview);
        // pages of ten (the list holds the pull header and footer too), newest first
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        assertEquals("28", text(m, R.id.tvErroNum));
        Host.frame();
        assertTrue(Host.texts(m).containsAll(List.of("电机霍尔故障", "E07")));
        // a later page the server refuses: its message, the rows kept
        car.owner = "1002";
        Host.pullUp(m);
        Host.waitFor(() -> "无权操作该设备".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount());
        // With the owner restored, the same page loads. A fourth pull past 28 rows only toasts
        // that there is no more data.
        car.owner = "1001";
        Host.pullUp(m);
        Host.waitFor(() -> list.getAdapter().getCount() == 22);
        Host.pullUp(m);
        Host.waitFor(() -> list.getAdapter().getCount() == 30);
        Host.pullUp(m);
        Host.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, list.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ mileage statistics

    @Test
    public void mileageStatistics() throws Exception {
        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), TailingDataStatisticsActivity.class).putExtra("imei", IMEI));
        LineChart chart = a.findViewById(R.id.lineChart);
        // Non-null chart data means the statistics reply has been applied.
        Host.waitFor(() -> chart.getData() != null);
        Host.frame();
        assertEquals("1268.4", text(a, R.id.ntv_count_mileage));
        // one point a day with trips; the newest day is shown
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        SimpleDateFormat day = new SimpleDateFormat("MM月dd日");
        // The earliest and latest trip starts give the two days the date label should show.
        long older = server.store().trips.stream().filter(t -> t.imei.equals(IMEI)).mapToLong(t -> t.start).min().getAsLong();
        long newer = server.store().trips.stream().filter(t -> t.imei.equals(IMEI)).mapToLong(t -> t.start).max().getAsLong();
        assertEquals(day.format(new Date(newer)), text(a, R.id.tv_cur_date));
        assertTrue(Host.texts(a).containsAll(List.of("1", "30", "分钟")));
        // a tap on the first point shows its day
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A down at 50 dp (converted to pixels) and mid-height, then an up 50 ms later, make a tap
        // near the left edge that selects the first, older point.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50 * chart.getResources().getDisplayMetrics().density, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50 * chart.getResources().getDisplayMetrics().density, chart.getHeight() / 2f, 0));
        assertEquals(day.format(new Date(older)), text(a, R.id.tv_cur_date));
    }

    @Test
    public void statisticsWithoutTrips() {
        // Removes every trip of this IMEI, so the statistics come back empty.
        server.store().trips.removeIf(t -> t.imei.equals(IMEI));
        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), TailingDataStatisticsActivity.class).putExtra("imei", IMEI));
        LineChart chart = a.findViewById(R.id.lineChart);
        Host.waitFor(() -> chart.getData() != null);
        // a zero record for today
        assertEquals(1, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), text(a, R.id.tv_cur_date));
        assertEquals("0.0", text(a, R.id.ntv_mileage));
    }
}
