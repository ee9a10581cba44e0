/*
 * Robolectric tests that drive the fence list and the fence add and edit screen against a local
 * TrackerServer, then check the fences in its Store. Each test starts with a fresh server and user
 * 1001 signed in by the @Before method. List screens are opened with a recorded intent. The test
 * passes the add or edit screen's result code back to the list by hand, and the list then reloads.
 * The helpers find views by their exact text and walk up to the row that holds a given id. They
 * also fake a one-finger drag on the map and idle the main looper so that the screen's stepwise
 * zoom can finish.
 */
package com.fennovel.app.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.GlobalData;
import com.fennovel.app.Host;
import com.fennovel.app.R;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.modules.device.FenceAddOrEditNewActivity;
import com.fennovel.app.modules.device.FenceManagerActivity;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.FenceView;
import com.fennovel.app.yunche.activity.SelectDeviceActivity;
import com.fennovel.map.MyLatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import server.Store;
import server.TrackerServer;

import static com.fennovel.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14, geo-fences: the list, adding at the map's centre, editing, the fence's vehicles, deleting. */
@RunWith(RobolectricTestRunner.class)
public class FenceJobsTest {

    /**
     * A new server is made for each test in signedIn; fence() and the store-size checks read this
     * instance, so no state carries over between tests.
     */
    private TrackerServer server;

    @Before
    public void signedIn() {
        server = Host.start();
        Host.signIn(server, "1001");
        // The phone's position, as the vehicle's map screen found it (DeviceSingleActivity.onLocationResult).
        GlobalData.setLatLng(new MyLatLng(22.53, 113.93));
    }

    @Test
    public void fenceAddedFromTheListIsSavedAtTheMapCentreAndListed() {
        FenceManagerActivity list = Host.launch(FenceManagerActivity.class); // the me tab's start
        // Waiting for the existing fence 家 shows that the list's first load has arrived before the
        // "+" is used.
        waitText(list, "家");
        View plus = list.getNavigation().getRightIv();
        TextView word = list.findViewById(R.id.views_nav_right_word);
        Rect shown = new Rect();
        // the "+" has its word beside it, on screen
        assertTrue(word.getText().equals("添加") && word.getGlobalVisibleRect(shown) && shown.height() > 0
                && shown.width() > 0 && word.getLeft() >= plus.getRight() && word.getTop() == plus.getTop());
        plus.performClick();
        // The intent is kept so receiveResult below can hand the add screen's result to this same
        // request; Robolectric does not return it to the list by itself.
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        FenceAddOrEditNewActivity add = (FenceAddOrEditNewActivity) Host.next();
        settle();
        assertEquals("添加", text(add, R.id.tv_title));
        // Six presses of the plus button bring the radius to the 500 m that the stored fence is
        // checked for below.
        for (int i = 0; i < 6; i++) {
            add.findViewById(R.id.fence_plus).performClick();
        }
        ((CheckBox) add.findViewById(R.id.device_fence_alarm_in)).setChecked(false);
        ((TextView) add.findViewById(R.id.et_fence_name)).setText("学校");
        add.findViewById(R.id.tv_relate_vehicle).performClick();
        Host.waitFor(() -> Host.popup() != null && find(Host.popup(), "小红") != null);
        // Ticking 小红 links its IMEI 860000000000002, which is the only one expected on the saved
        // fence.
        clickIn(Host.popup(), "小红", R.id.cb_device_fence);
        Host.popup().findViewById(R.id.tvSure).performClick();
        // Dragging moves the map away from the phone position set in signedIn (latitude 22.53).
        // The next assertion needs the centre to differ by more than 1e-4 degrees, so that the
        // saved geom shows the fence came from the map centre and not from the phone position.
        drag(mapView(add), 60, -40);
        settle();
        LatLng centre = mapView(add).getMap().getMapStatus().target;
        assertTrue(Math.abs(centre.latitude - 22.53) > 1e-4);

        add.findViewById(R.id.tv_save).performClick();
        Host.waitFor(add::isFinishing);
        // The list refreshes only once the add screen's result code reaches it; the Intent data is
        // null.
        shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), null);
        Host.waitFor(() -> listed(list, "学校") != null);
        assertEquals("out", listed(list, "学校").alertType);
        Store.Fence f = fence("学校");
        assertEquals(500, f.radius, 0);
        assertEquals("out", f.alertType);
        assertEquals(Arrays.asList("860000000000002"), f.imeis);
        // geom is "longitude,latitude", so index 0 is compared with the centre's longitude and
        // index 1 with its latitude.
        String[] geom = f.geom.split(",");
        assertEquals(centre.longitude, Double.parseDouble(geom[0]), 1e-9);
        assertEquals(centre.latitude, Double.parseDouble(geom[1]), 1e-9);
    }

    @Test
    public void fenceEditedFromItsRowChangesIt() {
        FenceManagerActivity list = Host.launch(FenceManagerActivity.class);
        waitText(list, "家");
        clickIn(list.getWindow().getDecorView(), "家", R.id.iv_fence_edit);
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        // A controller for the started edit screen is kept so the screen can be paused, stopped
        // and destroyed once the list has its result.
        ActivityController<FenceAddOrEditNewActivity> screen = Host.screen(Host.started());
        FenceAddOrEditNewActivity edit = screen.get();
        settle();
        assertEquals("编辑", text(edit, R.id.tv_title));
        assertEquals("家", text(edit, R.id.et_fence_name));
        // The seek bar holds the radius minus 200, so the stored 300 m shows as progress 100.
        assertEquals(300 - 200, ((SeekBar) edit.findViewById(R.id.fence_progress)).getProgress());
        CheckBox in = edit.findViewById(R.id.device_fence_alarm_in);
        assertFalse(in.isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.device_fence_alarm_out)).isChecked());
        LatLng centre = mapView(edit).getMap().getMapStatus().target;
        // The edit screen centres its map on the fence's stored point, whose latitude 22.555 also
        // appears unchanged in geom below.
        assertEquals(22.555, centre.latitude, 1e-9);

        in.setChecked(true);
        ((TextView) edit.findViewById(R.id.et_fence_name)).setText("新家");
        ((SeekBar) edit.findViewById(R.id.fence_progress)).setProgress(1200 - 200);
        // 小蓝 un-ticked, then ticked again with 小红 un-ticked: 小红 leaves the fence
        for (String[] untick : new String[][]{{"小蓝"}, {"小蓝", "小红"}}) {
            edit.findViewById(R.id.tv_relate_vehicle).performClick();
            Host.waitFor(() -> Host.popup() != null && find(Host.popup(), "小红") != null);
            for (String name : untick) {
                clickIn(Host.popup(), name, R.id.cb_device_fence);
            }
            Host.popup().findViewById(R.id.tvSure).performClick();
        }
        edit.findViewById(R.id.tv_save).performClick();
        Host.waitFor(edit::isFinishing);
        shadowOf(list).receiveResult(request, shadowOf(edit).getResultCode(), null);
        screen.pause().stop().destroy();
        waitText(list, "新家");
        // Both alarm boxes ticked show in the row as 进入/离开报警 and are stored as "in,out".
        assertTrue(Host.texts(list).containsAll(Arrays.asList("半径1200米", "进入/离开报警")));
        Store.Fence f = fence("新家");
        // The id stays 4002, so saving an edit updates the fence in place instead of adding a new
        // one.
        assertEquals("4002", f.id);
        assertEquals(1200, f.radius, 0);
        assertEquals("in,out", f.alertType);
        // The map was not dragged, so the centre point is saved as it was loaded.
        assertEquals("113.955,22.555", f.geom);
        assertEquals(Arrays.asList("860000000000001"), f.imeis);

        // a new fence then starts with no vehicle ticked
        list.getNavigation().getRightIv().performClick();
        FenceAddOrEditNewActivity add = (FenceAddOrEditNewActivity) Host.next();
        add.findViewById(R.id.tv_relate_vehicle).performClick();
        Host.waitFor(() -> Host.popup() != null && find(Host.popup(), "小红") != null);
        // The same rows that were ticked during the edit must start unticked in a fresh add
        // screen's picker.
        for (String name : new String[]{"小蓝", "小红"}) {
            View row = find(Host.popup(), name);
            while (row.findViewById(R.id.cb_device_fence) == null) {
                row = (View) row.getParent();
            }
            assertFalse(name, ((CheckBox) row.findViewById(R.id.cb_device_fence)).isChecked());
        }
    }

    /** SelectDeviceActivity, started with the intent of a fence row's "add device" (FenceMangerAdapter). */
    @Test
    public void fenceVehiclesAreChangedInTheDevicePicker() {
        FenceManagerActivity list = Host.launch(FenceManagerActivity.class);
        waitText(list, "家");
        GEOBean home = listed(list, "家");
        // The extras copy what a fence row's add-device button sends: the fence, its IMEIs as a
        // list and as the comma-joined string, and shouldEdit.
        Intent intent = new Intent(list, SelectDeviceActivity.class);
        intent.putExtra("geobean", home);
        intent.putStringArrayListExtra("imeis", new ArrayList<>(Arrays.asList(home.imeis.split(","))));
        intent.putExtra("imeisForAddDevice", home.imeis);
        intent.putExtra("shouldEdit", true);
        SelectDeviceActivity pick = Host.launch(intent);
        ListView devices = pick.findViewById(R.id.listView);
        // 家 holds both vehicles at the start, so both rows are listed and the first is already
        // ticked.
        Host.waitFor(() -> devices.getChildCount() == 2);
        assertTrue(((CompoundButton) devices.getChildAt(0).findViewById(R.id.ibSelect)).isChecked());

        // Clicking both rows unticks both, which leaves nothing selected; submitting is then
        // refused with a toast and the picker stays open.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        devices.performItemClick(devices.getChildAt(1), 1, 0);
        pick.findViewById(R.id.btSubmit).performClick();
        assertEquals("没有选择设备", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());

        // Re-ticking only the second row leaves 860000000000002. The radius and alert type must
        // come through the save unchanged.
        devices.performItemClick(devices.getChildAt(1), 1, 0);
        pick.findViewById(R.id.btSubmit).performClick();
        Host.waitFor(pick::isFinishing);
        Store.Fence f = fence("家");
        assertEquals(Arrays.asList("860000000000002"), f.imeis);
        assertEquals(300, f.radius, 0);
        assertEquals("out", f.alertType);
    }

    /** From the vehicle's map screen (DeviceSingleActivity's intent): that vehicle's fences; one deleted. */
    @Test
    public void fenceDeletedFromTheVehiclesListIsGone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenceManagerActivity.class);
        // Opened for one vehicle, the list shows only fences that hold its IMEI, so 公司 is absent
        // while 家 is listed.
        intent.putExtra("imei", "860000000000002");
        intent.putExtra("latlng", new LatLng(22.555, 113.955));
        intent.putExtra("ActivationFlag", "1");
        intent.putExtra("ExpireFlag", "1");
        FenceManagerActivity list = Host.launch(intent);
        waitText(list, "家");
        assertFalse(Host.texts(list).contains("公司"));
        clickIn(list.getWindow().getDecorView(), "家", R.id.iv_fence_del);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.views_alert_ok).performClick();
        Host.waitFor(() -> !Host.texts(list).contains("家"));
        assertNull(fence("家"));
        // The store starts with two fences (see the count in saveIsRefused…), so one remains after
        // the delete.
        assertEquals(1, server.store().fences.size());
    }

    /**
     * The radius stays within 200 to 10 000 m, and the map zooms until the circle's radius is
     * between an eighth and a quarter of the screen's width, measured as MapUtil.metersToEquatorPixels.
     */
    @Test
    public void radiusIsHeldInRangeAndTheCircleIsZoomedIntoPartOfTheScreen() {
        FenceAddOrEditNewActivity add = Host.launch(newFence());
        settle();
        SeekBar bar = add.findViewById(R.id.fence_progress);
        FenceView circle = add.findViewById(R.id.fence_view);
        // One minus press lands on progress 0, which is the 200 m floor.
        add.findViewById(R.id.fence_minus).performClick();
        assertEquals(0, bar.getProgress());
        assertCircle(add, circle, 200);
        float near = mapView(add).getMap().getMapStatus().zoom;

        // Pressing plus at the bar's maximum keeps the progress at 9800, which is the 10 000 m
        // ceiling minus the 200 offset.
        bar.setProgress(bar.getMax());
        add.findViewById(R.id.fence_plus).performClick();
        assertEquals(10000 - 200, bar.getProgress());
        settle();
        assertCircle(add, circle, 10000);
        float far = mapView(add).getMap().getMapStatus().zoom;
        // For example, the circle's pixel radius is meters × 2^zoom. Going from 200 m to 10 000 m
        // multiplies it by 50, and zooming out 5 levels divides it by 32. That leaves it 50/32 ≈
        // 1.56 times larger, which still fits the eighth-to-quarter band.
        assertEquals(near - 5, far, 0); // 50 times the radius: between 2^5 and 2^6 times as far out

        bar.setProgress(0);
        settle();
        // Returning to 200 m must restore the first zoom exactly; the delta of 0 allows no drift.
        assertCircle(add, circle, 200);
        assertEquals(near, mapView(add).getMap().getMapStatus().zoom, 0);
    }

    @Test
    public void saveIsRefusedWithoutNameVehiclesOrAlarmType() {
        FenceAddOrEditNewActivity add = Host.launch(newFence());
        settle();
        ((TextView) add.findViewById(R.id.et_fence_name)).setText(" ");
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入围栏名称", ShadowToast.getTextOfLatestToast());

        ((TextView) add.findViewById(R.id.et_fence_name)).setText("学校");
        add.findViewById(R.id.tv_save).performClick();
        assertEquals("请关联车辆", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.tv_relate_vehicle).performClick();
        Host.waitFor(() -> Host.popup() != null && find(Host.popup(), "小蓝") != null);
        clickIn(Host.popup(), "小蓝", R.id.cb_device_fence);
        Host.popup().findViewById(R.id.tvSure).performClick();
        ((CheckBox) add.findViewById(R.id.device_fence_alarm_in)).setChecked(false);
        ((CheckBox) add.findViewById(R.id.device_fence_alarm_out)).setChecked(false);
        add.findViewById(R.id.tv_save).performClick();
        // The alarm-type refusal is waited for instead of read at once. Only then is the screen
        // checked to be still open, with the store still holding its two fences.
        Host.waitFor(() -> "请选择报警类型".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(2, server.store().fences.size());
    }

    // ---------------------------------------------------------------- helpers

    /** The add screen as the list's "+" starts it. */
    private static Intent newFence() {
        // An empty imei extra matches the add screen that the list's "+" starts, where no vehicle
        // is preset.
        return new Intent(RuntimeEnvironment.getApplication(), FenceAddOrEditNewActivity.class).putExtra("imei", "");
    }

    private static void assertCircle(Activity add, FenceView circle, int meters) {
        MapStatus status = mapView(add).getMap().getMapStatus();
        double density = add.getResources().getDisplayMetrics().density;
        // The map's world width in pixels is 256 × density × 2^zoom, e.g. 8 388 608 px at zoom 15
        // with density 1.
        double worldPixels = 256 * density * Math.pow(2, status.zoom);
        // Metres per pixel at the map's latitude: 40 075 200 m (360 × 111 320) at the equator,
        // scaled by cos(latitude). At latitude 0 and zoom 15, 200 m gives 200 × 8 388 608 / 40 075
        // 200 ≈ 41.9 px.
        double expected = meters * worldPixels / (360 * 111320 * Math.cos(Math.toRadians(status.target.latitude)));
        assertEquals(meters, circle.mRadiusText);
        // The drawn radius may differ from the computed one by up to 2 px; mRadiusText must equal
        // the metres exactly.
        assertEquals(expected, circle.mRadius, 2);
        assertTrue(circle.mRadius + " px", circle.mRadius >= GlobalData.mScreenWidth / 8 && circle.mRadius <= GlobalData.mScreenWidth / 4);
    }

    /**
     * Returns the first store fence with exactly this name, or null, which the delete test relies
     * on.
     */
    private Store.Fence fence(String name) {
        for (Store.Fence f : server.store().fences) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** The fence the list holds under this name, or null. */
    private static GEOBean listed(FenceManagerActivity list, String name) {
        ListView rows = Host.list(list, R.id.common_listview);
        // Reads the adapter's items, not the child views, so rows scrolled off screen are found
        // too; items that are not GEOBean are skipped.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof GEOBean && name.equals(((GEOBean) item).geoname)) {
                return (GEOBean) item;
            }
        }
        return null;
    }

    private static MapView mapView(Activity a) {
        // The MapView is taken as the first child of the R.id.map container.
        return (MapView) ((ViewGroup) a.findViewById(R.id.map)).getChildAt(0);
    }

    private static void waitText(Activity a, String text) {
        Host.waitFor(() -> Host.texts(a).contains(text));
    }

    /** Clicks the view with this id in the row that shows this text. */
    private static void clickIn(View root, String text, int id) {
        // The text must be on screen under root. From the matching TextView the loop climbs
        // parents until one contains the id, which is the row holding both.
        View row = find(root, text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
    }

    private static View find(View v, String text) {
        // The search is depth-first in child order, returns the first TextView whose whole text
        // equals the given one, and returns null if none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger dragging the map by (dx, dy) pixels. */
    private static void drag(View map, float dx, float dy) {
        // All three events share the down time t and are 50 ms apart, starting at the view's
        // centre, so the map sees one continuous gesture ending (dx, dy) away.
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Lets the screen's zoom steps (one each 100 ms) run out. */
    private static void settle() {
        // Three seconds of looper time covers up to 30 zoom steps at 100 ms each.
        Host.idleFor(3000);
    }
}
