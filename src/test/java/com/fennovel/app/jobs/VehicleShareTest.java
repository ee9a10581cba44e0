/*
 * Tests vehicle sharing from start to finish under Robolectric against the in-process
 * TrackerServer: the owner shares a vehicle by phone number, the other account sees it, and the
 * owner cancels it from the share detail or empower manage screens. Accounts are switched with
 * Host.signIn between launches, and server state is checked through each Store vehicle's shares
 * list. The row helper finds a list row by vehicle name, so tests can tap buttons inside rows and
 * poll until rows appear, change or disappear.
 */
package com.fennovel.app.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.device.ShareVehDetailActivity;
import com.fennovel.app.modules.device.ShareVehicleActivity;
import com.fennovel.app.modules.device.VehicleShareActivity;
import com.fennovel.app.yunche.activity.EmpowerManageActivity;
import com.fennovel.app.yunche.activity.MyVehicleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;
import server.TrackerServer;

import static com.fennovel.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 18: sharing a vehicle with another account, seeing the shares and cancelling them. */
@RunWith(RobolectricTestRunner.class)
public class VehicleShareTest {

    /**
     * IMEIs of the two fixture vehicles; the lists show BLUE as 小蓝 and RED as 小红.
     */
    private static final String BLUE = "860000000000001", RED = "860000000000002";

    @Test
    public void shareWithAPhoneThenCancelIt() {
        TrackerServer server = Host.start();
        Store.Vehicle v = server.store().vehicles.get(BLUE);
        Host.signIn(server, "1001");
        MainActivity main = Host.launch(MainActivity.class);
        // Switches to the me tab and idles so MineFragment is attached before it is looked up by
        // tag.
        main.findViewById(R.id.main_rb_me).performClick();
        Host.idle();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("MineFragment.class");
        MyVehicleActivity garage = Host.open(me.getView().findViewById(R.id.viewMyCars), MyVehicleActivity.class);
        Host.waitFor(() -> row(garage, "小蓝") != null);

        ShareVehicleActivity share = Host.open(row(garage, "小蓝").findViewById(R.id.tv_veh_permission), ShareVehicleActivity.class);
        // A ten-digit number fails local validation, so the toast is checked at once.
        share(share, "1380000000");
        assertEquals(share.getString(R.string.input_right_phone), ShadowToast.getTextOfLatestToast());
        share(share, "13900000009");
        // An unregistered number is refused and the share form stays visible.
        Host.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, share.findViewById(R.id.ll_share).getVisibility());
        share(share, "13800000002");
        Host.waitFor(() -> share.findViewById(R.id.ll_share_result).getVisibility() == View.VISIBLE);
        // Sharing with user 1002's number adds exactly 1002 to shares and swaps the form for the
        // result view.
        assertEquals(List.of("1002"), v.shares);
        assertEquals(View.GONE, share.findViewById(R.id.ll_share).getVisibility());

        // the other account now has it, as a vehicle shared to it
        Host.signIn(server, "1002");
        MyVehicleActivity other = Host.launch(MyVehicleActivity.class);
        Host.waitFor(() -> row(other, "小蓝") != null);
        // For the receiving account the row's permission button shows the return_vehicle label.
        assertEquals(other.getString(R.string.return_vehicle), text(row(other, "小蓝"), R.id.tv_veh_permission));

        // the owner sees whom it is shared with and cancels
        Host.signIn(server, "1001");
        VehicleShareActivity mine = Host.launch(VehicleShareActivity.class);
        Host.waitFor(() -> row(mine, "小蓝") != null);
        // The share count text gives the number of accounts; 小红 has no shares, so its detail link
        // is hidden.
        assertEquals("已共享给1人", text(row(mine, "小蓝"), R.id.tv_share_count));
        assertEquals(View.GONE, row(mine, "小红").findViewById(R.id.tv_share_detail).getVisibility());
        ShareVehDetailActivity detail = Host.open(row(mine, "小蓝").findViewById(R.id.tv_share_detail), ShareVehDetailActivity.class);
        Host.waitFor(() -> row(detail, "小蓝") != null);
        assertEquals("已授权给13800000002", text(row(detail, "小蓝"), R.id.tv_share_count));
        // Unsharing from the detail screen empties shares, and the detail list then shows its
        // empty text.
        row(detail, "小蓝").findViewById(R.id.tv_vehicel_unshare).performClick();
        Host.waitFor(v.shares::isEmpty);
        Host.waitFor(() -> Host.texts(detail).contains("暂无数据"));
        // the list behind is told and reloads
        Host.waitFor(() -> "".equals(text(row(mine, "小蓝"), R.id.tv_share_count)));

        // and the other account no longer has it
        Host.signIn(server, "1002");
        MyVehicleActivity after = Host.launch(MyVehicleActivity.class);
        // Waits for the loading dialog to close, so a missing row means the list arrived without
        // the vehicle, not that it is still loading.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(row(after, "小蓝"));
    }

    @Test
    public void empowerManageListsEveryShareAndAsksBeforeCancelling() {
        TrackerServer server = Host.start();
        // Both vehicles are shared with 1002 before any screen loads.
        server.store().vehicles.get(BLUE).shares.add("1002");
        server.store().vehicles.get(RED).shares.add("1002");
        Host.signIn(server, "1001");
        VehicleShareActivity mine = Host.launch(VehicleShareActivity.class);
        Host.waitFor(() -> row(mine, "小红") != null);
        // The share list stays open behind the manage screen so a later wait can see it reload.
        EmpowerManageActivity manage = Host.launch(EmpowerManageActivity.class);
        Host.waitFor(() -> row(manage, "小红") != null && row(manage, "小蓝") != null);

        row(manage, "小红").findViewById(R.id.tv_vehicel_unshare).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancelling the confirmation closes it and leaves the shares unchanged.
        ask.findViewById(R.id.views_alert_cancel).performClick();
        Host.idle();
        assertFalse(ask.isShowing());
        assertEquals(List.of("1002"), server.store().vehicles.get(RED).shares);
        row(manage, "小红").findViewById(R.id.tv_vehicel_unshare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        Host.waitFor(() -> row(manage, "小红") == null);
        assertTrue(server.store().vehicles.get(RED).shares.isEmpty());
        // Only the confirmed vehicle's share is removed; BLUE keeps its share.
        assertEquals(List.of("1002"), server.store().vehicles.get(BLUE).shares);
        // the vehicle list hears of it and reloads
        Host.waitFor(() -> "".equals(text(row(mine, "小红"), R.id.tv_share_count)));
        assertEquals("已共享给1人", text(row(mine, "小蓝"), R.id.tv_share_count));
    }

    // ---------------------------------------------------------------- helpers

    private static void share(ShareVehicleActivity screen, String phone) {
        ((EditText) screen.findViewById(R.id.et_input_phone)).setText(phone);
        screen.findViewById(R.id.btn_share).performClick();
        // Idling after the tap lets callers check a local validation toast straight away.
        Host.idle();
    }

    /** The row of the screen's list that shows the vehicle (null: none). */
    private static View row(Activity screen, String vehicle) {
        ListView list = screen.findViewById(R.id.mListView);
        // A list with no adapter yet counts as having no rows, so polling works before data
        // arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched on their vehicle name text.
            if (vehicle.equals(text(row, R.id.tv_vehicel_name))) {
                return row;
            }
        }
        return null;
    }
}
