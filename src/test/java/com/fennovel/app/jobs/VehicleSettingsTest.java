/*
 * Drives the vehicle settings screens under Robolectric against an in-process TrackerServer,
 * checking that each tap reaches the server's Store and that the screens show the stored values
 * back. Each test calls Host.start, takes a Store vehicle by IMEI and keeps that object, so
 * assertions read the fields the app's requests changed. Most tests reach the settings hub through
 * the hub helper, which signs in, launches MainActivity and waits for the home tab's device list
 * before tapping its settings button. Other screens are opened from the hub's rows or launched
 * directly with an intent. Server state and screen text are mostly checked through Host.waitFor
 * rather than a plain assertion, because the replies come later than the tap.
 */
package com.fennovel.app.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.BluetoothPairingCodeActivity;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.device.ModifyBlePairingCodeActivity;
import com.fennovel.app.modules.device.TailingVehicleInfoActivity;
import com.fennovel.app.modules.device.TailingVehicleInfoMotify;
import com.fennovel.app.modules.device.TailingVehicleSettingActivity;
import com.fennovel.app.modules.device.VehicleNameMotify;
import com.fennovel.app.modules.setting.AlarmReceiveSettingActivity;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.yunche.activity.AutoLockActivity;
import com.fennovel.app.yunche.activity.TailingBatterySettingActivity;
import com.fennovel.app.yunche.activity.VehicleInfoActivity;
import com.fennovel.app.yunche.activity.VehicleSettingActivity;
import com.fennovel.app.yunche.activity.VibrateSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.Store;
import server.TrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 17: the vehicle settings hub and its rows, and the Tailing vehicle screens. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSettingsTest {

    /**
     * IMEI of the fixture vehicle most tests use; the hub lists it and the command screen receives
     * it as its imei extra.
     */
    private static final String BLUE = "860000000000001";

    @Test
    public void settingsHubOpensEachRow() {
        // Opens every row of the hub in turn and waits for data specific to that screen, so a row
        // wired to the wrong activity or extra fails here.
        TrackerServer server = Host.start();
        Store.Vehicle v = server.store().vehicles.get(BLUE);
        VehicleSettingActivity hub = hub(server, "1001");
        assertTrue(Host.texts(hub).contains(BLUE));

        VibrateSettingActivity vibrate = Host.open(hub.findViewById(R.id.llVibrate), VibrateSettingActivity.class);
        Host.waitFor(() -> Host.texts(vibrate).contains("高"));
        VehicleInfoActivity info = Host.open(hub.findViewById(R.id.llVehicle), VehicleInfoActivity.class);
        Host.waitFor(() -> Host.texts(info).contains("张三"));
        AlarmReceiveSettingActivity alarm = Host.open(hub.findViewById(R.id.llAlarm), AlarmReceiveSettingActivity.class);
        Host.waitFor(() -> row(Host.list(alarm, R.id.common_listview), "超速报警") != null);
        TailingBatterySettingActivity battery = Host.open(hub.findViewById(R.id.llBattery), TailingBatterySettingActivity.class);
        RecyclerView types = battery.findViewById(R.id.rv_battery_type);
        // Position 3 may not be laid out yet when the screen opens, so the test waits for its view
        // holder before clicking it; the fourth type saved must store 72V20AH on the vehicle.
        Host.waitFor(() -> types.findViewHolderForAdapterPosition(3) != null);
        types.findViewHolderForAdapterPosition(3).itemView.performClick();
        battery.findViewById(R.id.btn_next_or_save).performClick();
        Host.waitFor(() -> "72V20AH".equals(v.batteryType));
        AutoLockActivity lock = Host.open(hub.findViewById(R.id.llAutoLock), AutoLockActivity.class);
        // A non-null drawable on ivHand is how the screen marks the selected mode (see checked),
        // so this waits for the current lock mode to be shown.
        Host.waitFor(() -> ((ImageView) lock.findViewById(R.id.ivHand)).getDrawable() != null);
        CommandActivity commands = Host.open(hub.findViewById(R.id.llInstruct), CommandActivity.class);
        assertEquals(BLUE, commands.getIntent().getStringExtra("imei"));
        BluetoothPairingCodeActivity code = Host.open(hub.findViewById(R.id.flBleCode), BluetoothPairingCodeActivity.class);
        // The pairing code is shown one character per text view, so the six characters are checked
        // as separate texts.
        Host.waitFor(() -> Host.texts(code).containsAll(List.of("1", "2", "3", "4", "5", "6")));
        AdWebViewActivity sim = Host.open(hub.findViewById(R.id.llFlow), AdWebViewActivity.class);
        // The flow row opens a web view whose mUrl carries the vehicle's ICCID as a query
        // parameter.
        assertTrue(sim.getIntent().getStringExtra("mUrl").contains("iccid=" + v.iccid));

        // unbinding the own vehicle
        hub.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        // The hub finishes only after the unbind has gone through, and the Store vehicle then has
        // no owner.
        Host.waitFor(hub::isFinishing);
        assertNull(v.owner);
    }

    @Test
    public void vibrationAndLockModeAreSavedAndShownBack() {
        TrackerServer server = Host.start();
        Store.Vehicle v = server.store().vehicles.get(BLUE);
        VehicleSettingActivity hub = hub(server, "1001");
        VibrateSettingActivity vibrate = Host.open(hub.findViewById(R.id.llVibrate), VibrateSettingActivity.class);
        // Level 2 is marked when the screen opens; tapping view3 stores sensor value 3, so the
        // view number matches the stored value.
        Host.waitFor(() -> checked(vibrate, R.id.iv2));
        vibrate.findViewById(R.id.view3).performClick();
        Host.waitFor(() -> "3".equals(v.sensorValue));
        // A second screen opened from the hub marks level 3 and not level 2, which shows the value
        // is read back from the server.
        VibrateSettingActivity again = Host.open(hub.findViewById(R.id.llVibrate), VibrateSettingActivity.class);
        Host.waitFor(() -> checked(again, R.id.iv3));
        assertFalse(checked(again, R.id.iv2));

        AutoLockActivity lock = Host.open(hub.findViewById(R.id.llAutoLock), AutoLockActivity.class);
        CheckBox deviceBle = lock.findViewById(R.id.cbDeviceBle);
        // Starting state: manual lock selected and the device Bluetooth switch on.
        Host.waitFor(() -> checked(lock, R.id.ivHand) && deviceBle.isChecked());
        lock.findViewById(R.id.flAuto).performClick();
        Host.waitFor(() -> checked(lock, R.id.ivAuto));
        // Choosing auto stores startupType 0.
        assertEquals("0", v.startupType);
        deviceBle.performClick();
        Host.waitFor(() -> "指令发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Turning the switch off sends BLE,OFF# and sets bluetoothStatus to 0; both are joined in
        // one string so a failure shows both values.
        assertEquals("BLE,OFF# 0", v.lastCommand + " " + v.bluetoothStatus);
        // an offline device refuses the command: the switch goes back
        v.status = "0";
        deviceBle.performClick();
        Host.waitFor(() -> "设备不在线".equals(ShadowToast.getTextOfLatestToast()));
        // The switch was off after the earlier tap, so this tap tries to turn it on; the refusal
        // puts it back off and the stored status stays 0.
        assertFalse(deviceBle.isChecked());
        assertEquals("0", v.bluetoothStatus);
    }

    @Test
    public void vehicleInfoEditsAndPhoto() throws Exception {
        TrackerServer server = Host.start();
        Store.Vehicle v = server.store().vehicles.get(BLUE);
        VehicleSettingActivity hub = hub(server, "1001");
        VehicleInfoActivity info = Host.open(hub.findViewById(R.id.llVehicle), VehicleInfoActivity.class);
        Host.waitFor(() -> Host.texts(info).contains("13800000001"));

        VehicleNameMotify phone = Host.open(info.findViewById(R.id.flDriverPhone), VehicleNameMotify.class);
        // The edit screen opens with the current phone number already in its field.
        assertEquals("13800000001", Host.text(phone, R.id.mine_account_content_text));
        save(phone, "1390000000");
        // A ten-digit number is refused by the screen itself, so the toast is checked right after
        // save without a wait.
        assertEquals(phone.getString(R.string.please_input_11_phone), ShadowToast.getTextOfLatestToast());
        save(phone, "13900000000");
        Host.waitFor(phone::isFinishing);
        assertEquals("13900000000", v.driverPhone);
        VehicleNameMotify driver = Host.open(info.findViewById(R.id.flDriverName), VehicleNameMotify.class);
        // A name made only of a space counts as empty and is refused.
        save(driver, " ");
        assertEquals("车主姓名不可为空", ShadowToast.getTextOfLatestToast());
        save(driver, "李雷");
        Host.waitFor(() -> "李雷".equals(v.driverName));
        VehicleNameMotify name = Host.open(info.findViewById(R.id.viewCarName), VehicleNameMotify.class);
        save(name, "小绿车");
        Host.waitFor(() -> "小绿车".equals(v.vehicleName));
        // the screen shows them when it comes back
        VehicleInfoActivity shown = Host.open(hub.findViewById(R.id.llVehicle), VehicleInfoActivity.class);
        Host.waitFor(() -> Host.texts(shown).containsAll(List.of("小绿车", "李雷", "13900000000")));

        // the server fails to give an upload token: the progress closes and the user is told
        java.util.Set<String> tokens = server.store().uploadTokens;
        // Nulling uploadTokens makes the token request fail; the old set is kept so the second
        // pick can succeed.
        server.store().uploadTokens = null;
        Host.pickPhoto(shown);
        // Both the progress dialog closing and a toast are required, so a dialog left open fails
        // the wait.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getLatestToast() != null);
        server.store().uploadTokens = tokens;
        Host.pickPhoto(shown);
        // Success is when the stored vehicleImageUrl ends with the key of a file the server
        // received and is served under the server's img/ path.
        Host.waitFor(() -> server.store().files.keySet().stream().anyMatch(v.vehicleImageUrl::endsWith));
        assertTrue(v.vehicleImageUrl.startsWith(server.baseUrl() + "img/"));
    }

    @Test
    public void alarmReceiveSwitchesAndMasterSwitch() {
        TrackerServer server = Host.start();
        Store.User u = server.store().users.get("1001");
        VehicleSettingActivity hub = hub(server, "1001");
        AlarmReceiveSettingActivity alarm = Host.open(hub.findViewById(R.id.llAlarm), AlarmReceiveSettingActivity.class);
        CheckBox master = alarm.findViewById(R.id.alarm_receive_setting_item_cb);
        ListView rows = Host.list(alarm, R.id.common_listview);
        Host.waitFor(() -> row(rows, "超速报警") != null);
        // All alarm types start on, so the master switch is checked.
        assertTrue(master.isChecked());
        // one type off: only that one is off, the master stays on
        row(rows, "超速报警").findViewById(R.id.cb_alarm_receive_statu).performClick();
        Host.waitFor(() -> "0".equals(u.appSet.get("超速报警")));
        // appSet holds one entry after the change: only the toggled type is written.
        assertEquals(1, u.appSet.size());
        Host.waitFor(() -> !((CheckBox) row(rows, "超速报警").findViewById(R.id.cb_alarm_receive_statu)).isChecked());
        assertTrue(master.isChecked());
        // the master switch sets them all
        master.performClick();
        // The master switch writes six types, all off; the wait also needs that no value 1
        // remains.
        Host.waitFor(() -> u.appSet.size() == 6 && !u.appSet.containsValue("1"));
        // A different row is checked, to show that the whole list redraws and not only the one
        // tapped.
        Host.waitFor(() -> !((CheckBox) row(rows, "震动报警").findViewById(R.id.cb_alarm_receive_statu)).isChecked());
        assertFalse(master.isChecked());
        master.performClick();
        // Tapping the master again turns every stored type back on.
        Host.waitFor(() -> !u.appSet.containsValue("0"));
    }

    @Test
    public void pairingCodeChangeAndItsRefusals() {
        TrackerServer server = Host.start();
        Store.Vehicle v = server.store().vehicles.get(BLUE);
        VehicleSettingActivity hub = hub(server, "1001");
        BluetoothPairingCodeActivity code = Host.open(hub.findViewById(R.id.flBleCode), BluetoothPairingCodeActivity.class);
        Host.waitFor(() -> Host.texts(code).contains("6"));
        ModifyBlePairingCodeActivity modify = Host.open(code.findViewById(R.id.btn_modify_ble_pairing_code), ModifyBlePairingCodeActivity.class);
        save(modify, "12345");
        // Five characters fail the length check, so the toast is checked at once.
        assertEquals("请输入6位蓝牙配对码", ShadowToast.getTextOfLatestToast());
        save(modify, "12 456");
        // A six-character code with a space passes the length check but gets another message; the
        // test waits for it and the screen must stay open.
        Host.waitFor(() -> "配对码须为6位字母或数字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        save(modify, "A1B2C3");
        Host.waitFor(modify::isFinishing);
        assertEquals("A1B2C3", v.bluetoothCode);
        // The pairing screen opened earlier shows the new code's characters without being
        // reopened.
        assertTrue(Host.texts(code).containsAll(List.of("A", "1", "B", "2", "C", "3")));
    }

    @Test
    public void unbindingDiffersForSharedVehicles() {
        TrackerServer server = Host.start();
        Store.Vehicle v = server.store().vehicles.get(BLUE);
        v.shares.add("1002");
        // User 1002 sees the vehicle as shared, so its hub hides the unbind button and ownership
        // stays with 1001.
        VehicleSettingActivity shared = hub(server, "1002");
        assertEquals(View.GONE, shared.findViewById(R.id.btn_unbind).getVisibility());
        assertEquals("1001", v.owner);
        // a vehicle without a pairing code has no pairing code row
        server.store().vehicles.get("860000000000002").bluetoothCode = "";
        // This hub is launched directly with shareStatus 0, skipping the main screen, for the
        // second vehicle whose pairing code was just cleared.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), VehicleSettingActivity.class)
                .putExtra("imei", "860000000000002").putExtra("shareStatus", 0);
        VehicleSettingActivity own = Host.launch(it);
        // An empty bluetoothCode hides the pairing row, while the unbind button shows for an own
        // vehicle.
        assertEquals(View.GONE, own.findViewById(R.id.flBleCode).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.btn_unbind).getVisibility());
    }

    @Test
    public void tailingScreensShowAndChangeTheSameData() throws Exception {
        TrackerServer server = Host.start();
        Store.Vehicle v = server.store().vehicles.get(BLUE);
        Host.signIn(server, "1001");
        MainActivity main = Host.launch(MainActivity.class);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment.class");
        // the vehicle types come with the main screen's start, before its vehicles can be opened
        Host.waitFor(() -> !devices(home).isEmpty() && SharedPre.getInstance(main).getVehicleTypeListJson().contains("vehicleTypeName"));
        // The first home device is passed whole as the device extra together with its pairing
        // code; that is how the Tailing info screen gets its data.
        Device device = devices(home).get(0);
        Intent it = new Intent(main, TailingVehicleInfoActivity.class).putExtra("device", device)
                .putExtra("ble_pairing_code", device.bluetoothCode);
        TailingVehicleInfoActivity info = Host.launch(it);
        // Waits for four values from the stored vehicle: name, remaining storage, battery type and
        // vibration level.
        Host.waitFor(() -> Host.texts(info).containsAll(List.of("小蓝", "剩余512M", "48V20AH", "中")));

        info.findViewById(R.id.item_vibrate_setting).performClick();
        // The vibration choice is a popup list of four entries; position 2 stores sensor value 3,
        // so positions run one below the stored values.
        Host.waitFor(() -> popupList() != null && popupList().getCount() == 4);
        popupList().performItemClick(null, 2, 2);
        Host.waitFor(() -> "3".equals(v.sensorValue));
        Host.waitFor(() -> Host.texts(info).contains("高"));

        TailingVehicleSettingActivity setting = Host.open(info.findViewById(R.id.iv_setting), TailingVehicleSettingActivity.class);
        Host.waitFor(() -> Host.texts(setting).containsAll(List.of("电动自行车", "蓝色", "2024年05月01日")));
        setting.findViewById(R.id.item_veh_type).performClick();
        Host.waitFor(() -> popupList() != null && popupList().getCount() > 1);
        // The label of entry 1 is read before the click so the screen can be checked for that text
        // after; the stored vehicleType only has to move away from 1.
        String picked = (String) popupList().getAdapter().getItem(1);
        popupList().performItemClick(null, 1, 1);
        Host.waitFor(() -> !"1".equals(v.vehicleType));
        Host.waitFor(() -> Host.texts(setting).contains(picked));
        setting.findViewById(R.id.item_safe_time).performClick();
        // Confirming the date picker without changes still saves a date, which the test detects
        // only by the date's last character.
        Host.popup().findViewById(R.id.tvSure).performClick();
        Host.waitFor(() -> v.insuranceDate.endsWith("日"));

        TailingVehicleInfoMotify name = Host.open(setting.findViewById(R.id.item_veh_name), TailingVehicleInfoMotify.class);
        // An empty name is refused by the screen before any request, so the toast is checked at
        // once.
        save(name, "");
        assertEquals("车辆名称不可为空", ShadowToast.getTextOfLatestToast());
        save(name, "小青");
        Host.waitFor(() -> "小青".equals(v.vehicleName));
        // The info screen opened earlier shows the new name too, without being launched again.
        Host.waitFor(() -> Host.texts(info).contains("小青"));
        TailingVehicleInfoMotify color = Host.open(setting.findViewById(R.id.item_veh_color), TailingVehicleInfoMotify.class);
        save(color, "青色");
        Host.waitFor(() -> "青色".equals(v.vehicleColor));
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in, opens the main screen and its home tab's settings button. */
    private static VehicleSettingActivity hub(TrackerServer server, String user) {
        Host.signIn(server, user);
        MainActivity main = Host.launch(MainActivity.class);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment.class");
        Host.waitFor(() -> !devices(home).isEmpty());
        VehicleSettingActivity hub = Host.open(home.getView().findViewById(R.id.tvSetting), VehicleSettingActivity.class);
        // Callers tap the hub's rows right away, so the hub must have loaded its vehicle before it
        // is returned.
        Host.waitFor(() -> Host.texts(hub).contains("小蓝"));
        return hub;
    }

    /** The vehicles the home tab holds (once GetCarDetailList has answered). */
    private static List<Device> devices(Fragment home) {
        // Reads the private mDevices field by reflection; ReflectionHelpers throws if the field is
        // missing, failing every test that uses this helper.
        return ReflectionHelpers.getField(home, "mDevices");
    }

    /** Types the text into the screen's field and taps its save button. */
    private static void save(Activity a, String text) {
        // The pairing code screen has its own input field; the other edit screens used here share
        // mine_account_content_text.
        int field = a instanceof ModifyBlePairingCodeActivity ? R.id.et_new_ble_pairing_code : R.id.mine_account_content_text;
        ((EditText) a.findViewById(field)).setText(text);
        ((NavigationView) a.findViewById(R.id.nav_bar)).getRightButton().performClick();
        // Idling after the tap lets callers check a local validation toast straight away.
        Host.idle();
    }

    private static boolean checked(Activity a, int imageId) {
        // A selected option is shown by a non-null drawable on its ImageView; an unselected one
        // has none.
        return ((ImageView) a.findViewById(imageId)).getDrawable() != null;
    }

    /** The row of the list that shows the alarm type (null: none yet). */
    private static View row(ListView list, String text) {
        // Each row is built anew with getView(i, null, list), so it reflects the adapter's current
        // data even if the ListView has not laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a tv_alarm_receive_name view are skipped instead of throwing.
            if (row.findViewById(R.id.tv_alarm_receive_name) != null
                    && text.equals(((TextView) row.findViewById(R.id.tv_alarm_receive_name)).getText().toString())) {
                return row;
            }
        }
        // null means no such row yet, which is what the waitFor callers poll on.
        return null;
    }

    private static ListView popupList() {
        // Returns null while no popup is open, so callers can poll until it appears.
        return Host.popup() == null ? null : (ListView) Host.popup().findViewById(R.id.lv_veh_info_type);
    }
}
