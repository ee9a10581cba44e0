/*
 * Robolectric tests of the main screen's tabs and update dialog, the home dashboard's polling,
 * commands and start-up mode, and the my-vehicles and garage lists, all run against a
 * TrackerServer that each test starts and signs into. User 1001 is shown vehicles 小蓝 (BLUE) and 小红
 * (RED), and shareThirdTo1001 adds THIRD, owned by 1002, as a share. Actions go through real
 * clicks, and the tests then poll the screen's text and the server's Store with Host.waitFor. The
 * helpers reach the home fragment's view by its tag, clear the last toast before each command, and
 * advance the looper clock until the delayed update dialog shows.
 */
package com.fennovel.app.jobs;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.device.TailingMyGarageActivity;
import com.fennovel.app.yunche.activity.MyVehicleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

import server.Store;
import server.TrackerServer;

import static com.fennovel.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7 and 9: the main screen, the home dashboard (over the network) and my vehicles. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The IMEIs that key server.store().vehicles; BLUE is listed as 小蓝, RED as 小红, and THIRD under
     * its default name TL310-0003.
     */
    static final String BLUE = "860000000000001", RED = "860000000000002", THIRD = "860000000000003";

    @Test
    public void mainScreenTabsUpdateDialogUserInfoAndTypes() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Host.launch(MainActivity.class);
        SharedPre sp = SharedPre.getInstance(app);
        // User info and the vehicle-type list are saved to SharedPre only after the sign-in
        // replies, so the push-tag check waits for both.
        Host.waitFor(() -> !sp.getUserInfo().isEmpty() && sp.getVehicleTypeListJson().contains("vehicleTypeName"));
        // Push tags are read from the static tags field of JPushInterface as it exists under test.
        Set<String> pushTags = ReflectionHelpers.getStaticField(JPushInterface.class, "tags");
        assertTrue(pushTags.containsAll(Arrays.asList("1001_13800000001", "userType_2")));

        // 1.0.0 here, 1.1.0 offered (optional): the dialog comes 2 s after the reply, closable.
        DialogFragment update = updateDialog(main);
        // The dialog names the offered version v1.1.0, and its close row is visible because the
        // update is optional.
        assertTrue(Host.texts(update.getDialog().getWindow().getDecorView()).contains("v1.1.0"));
        assertEquals(View.VISIBLE, update.getDialog().findViewById(R.id.ll_close_update).getVisibility());

        // tags[i] is the fragment that tabs[i] shows; the loop pairs them by index, ending on the
        // home tab.
        String[] tags = {"ServiceFragment.class", "YunBaoFragment.class", "MineFragment.class", "HomeFragment.class"};
        int[] tabs = {R.id.main_rb_service, R.id.main_rb_website, R.id.main_rb_me, R.id.main_rb_home};
        View bar = main.getWindow().getDecorView();
        for (int i = 0; i < tabs.length; i++) {
            View tab = main.findViewById(tabs[i]);
            Rect shown = new Rect();
            // on screen, side by side, each its whole size
            assertTrue(tags[i], tab.getGlobalVisibleRect(shown) && shown.width() == tab.getWidth()
                    && shown.width() > 0 && shown.height() > 0 && shown.right <= bar.getWidth());
            tab.performClick();
            Host.idle();
            for (String tag : tags) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                // Expected true only for the clicked tab's tag, so exactly one fragment is visible
                // after each click.
                assertEquals(tag, tag.equals(tags[i]), f != null && f.isVisible());
            }
        }
    }

    @Test
    public void updateDialogForcedOnlyWhenServerSaysAndAbsentWhenCurrent() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Store.Version> versions = server.store().versions;
        // Marking the newest version with updateFlag "1" makes the update forced: both the close
        // row and the cancel button are hidden.
        versions.get(versions.size() - 1).updateFlag = "1";
        DialogFragment forced = updateDialog(Host.launch(MainActivity.class));
        assertEquals(View.GONE, forced.getDialog().findViewById(R.id.ll_close_update).getVisibility());
        assertEquals(View.GONE, forced.getDialog().findViewById(R.id.bt_cancel).getVisibility());

        // A second server is started and signed into. Removing its newest version leaves the app
        // current, so after the user info arrives, 3 s (more than the 2 s delay) pass without a
        // DownloadDialog.
        server = Host.start();
        Host.signIn(server, "1001");
        server.store().versions.remove(server.store().versions.size() - 1);
        MainActivity main = Host.launch(MainActivity.class);
        Host.waitFor(() -> !SharedPre.getInstance(main).getUserInfo().isEmpty());
        Host.idleFor(3000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DownloadDialog"));
    }

    @Test
    public void homeShowsCurrentVehicleRefreshesAndSendsCommands() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        Store.Vehicle v = server.store().vehicles.get(BLUE);
        View home = home(Host.launch(MainActivity.class));
        Host.waitFor(() -> "86".equals(text(home, R.id.tv_electric)));
        assertEquals("车辆静止中", text(home, R.id.tvDeviceStatus));
        assertEquals("0km/h", text(home, R.id.tvSpeed));
        assertEquals("已设防", text(home, R.id.tvLockStatus1).trim());
        assertEquals("未连接", text(home, R.id.tvBluetooth));

        // polled every 5 s while shown
        v.electricity = "85";
        // Five seconds of looper time lets one poll run, which brings the new battery value of 85.
        Host.idleFor(5000);
        Host.waitFor(() -> "85".equals(text(home, R.id.tv_electric)));

        // armed: the start key disarms first, then starts; lock arms; seat and find-car
        command(home, R.id.viewStart);
        Host.waitFor(() -> "已撤防".equals(text(home, R.id.tvLockStatus1).trim()));
        // The server stores status "3" after a disarm and "2" after an arm, as checked here and
        // below; starting sets acc to "ON".
        assertEquals("3", v.vehicleDeviceStatus);
        command(home, R.id.viewStart);
        Host.waitFor(() -> "已启动".equals(text(home, R.id.tvLockStatus1).trim()));
        assertEquals("ON", v.acc);
        command(home, R.id.viewLockOrUnlock);
        Host.waitFor(() -> "已设防".equals(text(home, R.id.tvLockStatus1).trim()));
        assertEquals("2", v.vehicleDeviceStatus);
        command(home, R.id.ivZuoTong);
        Host.waitFor(() -> v.seatOpened == 1);
        command(home, R.id.ivFindCar);
        // command() reset the toast beforehand, so this success toast can only come from the
        // find-car command.
        Host.waitFor(() -> v.findCarCount == 1 && "指令发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // start-up mode: manual -> responsive, kept by the server
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_manual).getVisibility());
        // Tapping the manual row switches to responsive. The server then keeps startupType "0",
        // and the responsive row replaces the manual one; tapping that sets "1" again.
        home.findViewById(R.id.rl_manual).performClick();
        Host.waitFor(() -> home.findViewById(R.id.rl_responsive).getVisibility() == View.VISIBLE);
        assertEquals("0", v.startupType);
        assertEquals(View.GONE, home.findViewById(R.id.rl_manual).getVisibility());
        home.findViewById(R.id.rl_responsive).performClick();
        Host.waitFor(() -> "1".equals(v.startupType));
    }

    @Test
    public void homeOfflineVehicleRefusesAndNoNetworkUsesCache() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        Store.Vehicle v = server.store().vehicles.get(BLUE);
        // Status "0" marks the tracker offline on the server.
        v.status = "0";
        MainActivity main = Host.launch(MainActivity.class);
        View home = home(main);
        // an offline tracker still reports its last battery (4006) and refuses commands
        Host.waitFor(() -> "86".equals(text(home, R.id.tv_electric)) && "设备离线".equals(text(home, R.id.tvDeviceStatus)));
        command(home, R.id.ivFindCar);
        Host.waitFor(() -> "设备不在线".equals(ShadowToast.getTextOfLatestToast()));
        // The refused command never reaches the vehicle, so its find-car count stays 0.
        assertEquals(0, v.findCarCount);

        // next start without a network: the list cached by the last one, mode switched locally
        server = Host.start();
        Host.signIn(server, "1001");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        View cached = home(Host.launch(MainActivity.class));
        assertEquals("手机无网络", text(cached, R.id.tvDeviceStatus));
        assertEquals(View.VISIBLE, cached.findViewById(R.id.llRootDevice).getVisibility());
        cached.findViewById(R.id.rl_manual).performClick();
        assertEquals(View.VISIBLE, cached.findViewById(R.id.rl_responsive).getVisibility());
        // The mode change is kept only in SharedPre as "0", while the server still holds "1".
        assertEquals("0", SharedPre.getInstance(main).getString("startupType", ""));
        assertEquals("1", server.store().vehicles.get(BLUE).startupType);
    }

    @Test
    public void homeWithoutVehiclesOffersToAddOne() {
        TrackerServer server = Host.start();
        // User 1002 has no vehicles, so the home tab hides the device area and offers the add
        // button.
        Host.signIn(server, "1002");
        MainActivity main = Host.launch(MainActivity.class);
        View home = home(main);
        Host.waitFor(() -> home.findViewById(R.id.llRootDevice).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llRootAddDevice).getVisibility());
        home.findViewById(R.id.btvAdDevice).performClick();
        // The regex strips the package part so only the simple class name is compared.
        assertEquals("MipcaActivityCapture", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
    }

    @Test
    public void myVehiclesChooseCurrentAndReturnShared() {
        // A 2000 dp tall screen keeps all three rows laid out, which getChildAt in row() needs.
        RuntimeEnvironment.setQualifiers("h2000dp"); // a tall phone: every vehicle row on screen at once
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        shareThirdTo1001(server);
        MainActivity main = Host.launch(MainActivity.class);
        View home = home(main);
        Host.waitFor(() -> "86".equals(text(home, R.id.tv_electric)));

        // from the me tab
        main.findViewById(R.id.main_rb_me).performClick();
        Host.idle();
        main.getSupportFragmentManager().findFragmentByTag("MineFragment.class").getView()
                .findViewById(R.id.viewMyCars).performClick();
        MyVehicleActivity cars = (MyVehicleActivity) Host.next();
        ListView list = cars.findViewById(R.id.mListView);
        Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        List<String> rows = Host.texts(list);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("小蓝", "小红", "TL310-0003", "使用中", "在线", "归还车辆")));

        // use 小红: the server keeps it and the home tab follows
        row(list, 1).findViewById(R.id.tv_use_veh).performClick();
        Host.waitFor(() -> RED.equals(server.store().users.get("1001").currentImei) && "63".equals(text(home, R.id.tv_electric)));
        assertEquals("车辆运动中", text(home, R.id.tvDeviceStatus));
        assertEquals("已启动", text(home, R.id.tvLockStatus1).trim());
        // Only the current vehicle's row shows usingLayout.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.usingLayout).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.usingLayout).getVisibility());

        // return the shared one
        row(list, 2).findViewById(R.id.tv_veh_permission).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        Host.waitFor(() -> list.getChildCount() == 2);
        assertFalse(server.store().vehicles.get(THIRD).shares.contains("1001"));
    }

    @Test
    public void garageListsSwitchesUnbindsAndReturns() {
        RuntimeEnvironment.setQualifiers("h2000dp"); // a tall phone: every vehicle row on screen at once
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        shareThirdTo1001(server);
        MainActivity main = Host.launch(MainActivity.class);
        View home = home(main);
        Host.waitFor(() -> "86".equals(text(home, R.id.tv_electric)));
        TailingMyGarageActivity garage = Host.launch(new Intent(main, TailingMyGarageActivity.class));
        ListView list = garage.findViewById(R.id.lv_my_vehicle);
        Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertTrue(Host.texts(list).containsAll(Arrays.asList("小蓝", "小红", "在线", "使用中")));

        row(list, 1).findViewById(R.id.tv_use_veh).performClick();
        Host.waitFor(() -> RED.equals(server.store().users.get("1001").currentImei) && "63".equals(text(home, R.id.tv_electric)));
        // Switching from the garage also stores the new IMEI under "imei" in SharedPre.
        assertEquals(RED, SharedPre.getInstance(garage).getString("imei", ""));

        // unbind 小蓝 (owned)
        row(list, 0).findViewById(R.id.iv_more).performClick();
        Host.popup().findViewById(R.id.tv_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        Host.waitFor(() -> list.getChildCount() == 2);
        assertNull(server.store().vehicles.get(BLUE).owner);
        assertFalse(Host.texts(list).contains("小蓝"));

        // return the shared one (now row 1)
        row(list, 1).findViewById(R.id.iv_more).performClick();
        Host.popup().findViewById(R.id.tv_return_veh).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        Host.waitFor(() -> list.getChildCount() == 1);
        // Only 小红 remains after the unbind and the return.
        assertEquals("小红", text(row(list, 0), R.id.tv_veh_name));
    }

    // ---------------------------------------------------------------- helpers

    static View home(MainActivity main) {
        // The home fragment is found by its tag "HomeFragment.class"; its root view is what the
        // other checks search.
        return main.getSupportFragmentManager().findFragmentByTag("HomeFragment.class").getView();
    }

    static void command(View home, int id) {
        // Clearing the latest toast first keeps a toast from an earlier step from satisfying the
        // next wait.
        ShadowToast.reset();
        home.findViewById(id).performClick();
    }

    /** The update dialog, which comes 2 s (main looper clock) after the version reply. */
    static DialogFragment updateDialog(MainActivity main) {
        Host.waitFor(() -> {
            // Each polling round advances the main looper by 500 ms, so the dialog's 2 s delay
            // runs out within a few rounds.
            Host.idleFor(500);
            return main.getSupportFragmentManager().findFragmentByTag("DownloadDialog") != null;
        });
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DownloadDialog");
    }

    static View row(ListView list, int i) {
        // getChildAt counts laid-out rows only, so index i is a list position only while every row
        // is on screen.
        return list.getChildAt(i);
    }

    static void shareThirdTo1001(TrackerServer server) {
        Store.Vehicle v = server.store().vehicles.get(THIRD);
        // THIRD is given to 1002 and shared with 1001 in the store before the app loads, so it is
        // listed as a shared vehicle with a return action.
        v.owner = "1002";
        v.shares.add("1001");
    }
}
