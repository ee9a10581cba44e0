/*
 * Runs the add-vehicle flow end to end through the real screens, each test starting a fresh
 * process with Host.start and signing in a seeded user. Each test moves from screen to screen by
 * pulling the app's started intents off Robolectric's queue (started, waitStarted, find) and
 * launching them with Host, so steps must follow the order the app opens screens. Checks read both
 * the server's Store records and what the screens show or toast. The frame helper plays the
 * camera, feeding the scanner view a built NV21 preview frame that carries a QR code inside its
 * scan box.
 */
package com.fennovel.app.jobs;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.device.DeviceAddActivity;
import com.fennovel.app.modules.device.DeviceHandAddActivity;
import com.fennovel.app.modules.device.ImproveVehicleInfoActivity;
import com.fennovel.app.modules.device.ScanDevActivity;
import com.fennovel.app.modules.device.TailingBatterySettingV3Activity;
import com.fennovel.app.modules.device.VehicleBindOwnerV2Activity;
import com.fennovel.app.modules.device.VehicleSettingInfoModifyActivity;
import com.fennovel.app.yunche.activity.MipcaActivityCapture;
import com.fennovel.app.yunche.activity.MyVehicleActivity;
import com.fennovel.app.yunche.activity.TailingBatterySettingActivity;
import com.fennovel.scan.view.JimiScanView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import server.Store;
import server.TrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddVehicleJobTest {

    /**
     * An IMEI the server knows and that no account holds: typed or scanned, it reaches the battery
     * screen, while the typed-IMEI test shows other IMEIs refused as unknown or already bound.
     */
    private static final String FREE = "860000000000003";

    /**
     * User 1002 starts from the home tab's add button, and the scanned code is a server URL
     * carrying the IMEI as a query parameter; the assertion on the battery screen's "imei" extra
     * shows the app takes the IMEI out of it.
     */
    @Test
    public void scanFromHomeTabBindsAndCompletesNewVehicle() throws Exception {
        TrackerServer server = Host.start();
        Host.signIn(server, "1002");
        // Granted before any scan screen opens, so the scanners open the camera without stopping
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Host.launch(MainActivity.class);
        View add = main.findViewById(R.id.btvAdDevice);
        // The add button is shown only once the home screen has loaded, so waitFor runs
        // main-thread frames until it is.
        Host.waitFor(add::isShown);
        add.performClick();

        MipcaActivityCapture scan = Host.launch(started(MipcaActivityCapture.class));
        frame(scan.findViewById(R.id.jmvScanView), server.baseUrl() + "d/?imei=" + FREE);
        Intent next = waitStarted(TailingBatterySettingActivity.class);
        assertEquals(FREE, next.getStringExtra("imei"));

        TailingBatterySettingActivity battery = Host.launch(next);
        RecyclerView rows = battery.findViewById(R.id.rv_battery_type);
        // Battery types arrive from the server; row 1 must be laid out before the tap, and the
        // Store check further down shows it stands for 48V20AH.
        Host.waitFor(() -> rows.getChildCount() > 1);
        rows.getChildAt(1).performClick();
        battery.findViewById(R.id.btn_next_or_save).performClick();

        VehicleBindOwnerV2Activity owner = Host.launch(started(VehicleBindOwnerV2Activity.class));
        ((EditText) owner.findViewById(R.id.et_owner_name)).setText("王五");
        ((EditText) owner.findViewById(R.id.et_owner_phone)).setText("13900000003");
        // Runs the main-thread work the two setText calls queued before the button reads the
        // fields.
        Host.idle();
        owner.findViewById(R.id.btn_improve_info).performClick();
        // waitStarted rather than started: the improve screen opens only after the bind request
        // answers.
        ImproveVehicleInfoActivity improve = Host.launch(waitStarted(ImproveVehicleInfoActivity.class));
        Host.waitFor(() -> Host.texts(improve).contains("王五"));
        Store.Vehicle v = server.store().vehicles.get(FREE);
        // The bind is done by the time the improve screen shows the driver's name: the vehicle
        // belongs to the signed-in user with the tapped battery type.
        assertEquals("1002", v.owner);
        assertEquals("48V20AH", v.batteryType);

        improve.findViewById(R.id.flVehName).performClick();
        VehicleSettingInfoModifyActivity edit = Host.launch(started(VehicleSettingInfoModifyActivity.class));
        ((EditText) edit.findViewById(R.id.etInput)).setText("小绿");
        edit.findViewById(R.id.tvSure).performClick();
        // Robolectric does not carry a finished screen's result back, so the edit screen's result
        // code and intent are handed to the improve screen's onActivityResult here.
        shadowOf(improve).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        Host.pickPhoto(improve);
        // The upload's end closes the progress dialog that its start showed.
        Host.waitFor(() -> !server.store().files.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        improve.findViewById(R.id.btSure).performClick();

        // btSure leads back to a new main screen; the Store fields are checked only once its
        // device panel shows, so the save has been answered.
        MainActivity home = Host.launch(waitStarted(MainActivity.class));
        Host.waitFor(() -> home.findViewById(R.id.llRootDevice).isShown());
        assertEquals("小绿", v.vehicleName);
        // The uploaded picture is served back under the server's img/ path.
        assertTrue(v.vehicleImageUrl, v.vehicleImageUrl.startsWith(server.baseUrl() + "img/"));
        assertEquals("王五", v.driverName);
        MyVehicleActivity garage = Host.launch(MyVehicleActivity.class);
        Host.waitFor(() -> listed(garage, "小绿"));
    }

    /** Typed IMEI: empty, unknown and bound IMEIs stop with a message; the battery and owner checks. */
    @Test
    public void typedImeiAndOwnerChecks() {
        // The typed route: user 1002 again, opening the scanner straight away.
        TrackerServer server = Host.start();
        Host.signIn(server, "1002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MipcaActivityCapture scan = Host.launch(MipcaActivityCapture.class);
        scan.findViewById(R.id.viewFlashlight).performClick();
        assertTrue(Host.texts(scan).contains("关闭手电筒"));
        scan.findViewById(R.id.tvHandInput).performClick();
        // Choosing hand input closes the scanner before it opens the typed-IMEI screen.
        assertTrue(scan.isFinishing());
        DeviceHandAddActivity hand = Host.launch(started(DeviceHandAddActivity.class));
        EditText imei = hand.findViewById(R.id.device_hand_add_imei);
        View confirm = hand.findViewById(R.id.device_hand_add_confirm);
        confirm.performClick();
        // An empty field is refused on the spot, while unknown and bound IMEIs need the server's
        // answer and so are waited for.
        assertEquals("请输入15位IMEI号", ShadowToast.getTextOfLatestToast());
        imei.setText("869999999999999");
        confirm.performClick();
        Host.waitFor(() -> "设备不存在，请检查IMEI号".equals(ShadowToast.getTextOfLatestToast()));
        imei.setText("860000000000001");
        confirm.performClick();
        Host.waitFor(() -> "该设备已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
        // find drains the started queue, so null here means neither refused IMEI opened the
        // battery screen.
        assertNull(find(TailingBatterySettingActivity.class));
        imei.setText(FREE);
        confirm.performClick();
        TailingBatterySettingActivity battery = Host.launch(waitStarted(TailingBatterySettingActivity.class));
        RecyclerView rows = battery.findViewById(R.id.rv_battery_type);
        Host.waitFor(() -> rows.getChildCount() > 0);
        battery.findViewById(R.id.btn_next_or_save).performClick();
        // Next without a chosen row stays on the screen with a message.
        assertEquals("请选择电池类型", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(0).performClick();
        battery.findViewById(R.id.btn_next_or_save).performClick();

        VehicleBindOwnerV2Activity owner = Host.launch(started(VehicleBindOwnerV2Activity.class));
        EditText name = owner.findViewById(R.id.et_owner_name);
        EditText phone = owner.findViewById(R.id.et_owner_phone);
        View save = owner.findViewById(R.id.btn_save_bind);
        save.performClick();
        assertEquals("驾驶人不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("赵-六!");
        // The name field keeps only letters: the dash and the bang are dropped as they are typed.
        assertEquals("赵六", name.getText().toString());
        // Ten digits, one short of a mobile number, so the phone check refuses it.
        phone.setText("1390000000");
        save.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Bound by someone else meanwhile: the server refuses, nothing changes.
        server.store().vehicles.get(FREE).owner = "1001";
        phone.setText("13900000006");
        save.performClick();
        Host.waitFor(() -> "imei已绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1001", server.store().vehicles.get(FREE).owner);
        // The refused bind leaves the driver name as it was, empty.
        assertTrue(server.store().vehicles.get(FREE).driverName.isEmpty());

        // DeviceAddActivity (opened with an IMEI by its callers) checks the same way.
        server.store().vehicles.get(FREE).owner = null;
        DeviceAddActivity add = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DeviceAddActivity.class).putExtra("imei", FREE));
        add.findViewById(R.id.device_add_confirm).performClick();
        assertEquals(FREE, waitStarted(TailingBatterySettingActivity.class).getStringExtra("imei"));
        // its back arrow closes it; opened after a registration, back lands on a fresh main screen
        add.findViewById(R.id.views_nav_menu_btn).performClick();
        assertTrue(add.isFinishing());
        DeviceAddActivity registered = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DeviceAddActivity.class)
                .putExtra("RegisterSuccessActivity", "MainActivity"));
        // Drains what earlier screens queued, so the waitStarted below sees only the intent the
        // back arrow starts.
        while (Host.started() != null) {
            // what the screens above started
        }
        registered.findViewById(R.id.views_nav_menu_btn).performClick();
        assertEquals(MainActivity.class.getName(), Host.waitStarted().getComponent().getClassName());
    }

    /** A user with vehicles: My vehicles' add opens ScanDevActivity; a plain IMEI code, the tapped battery type, a plain bind. */
    @Test
    public void scanFromMyVehiclesBindsAnotherVehicle() throws Exception {
        // User 1001 already has the vehicle 小蓝, so My vehicles lists it and its add opens
        // ScanDevActivity.
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyVehicleActivity garage = Host.launch(MyVehicleActivity.class);
        Host.waitFor(() -> Host.texts(garage).contains("小蓝"));
        garage.findViewById(R.id.viewRight).performClick();
        ScanDevActivity scan = Host.launch(started(ScanDevActivity.class));
        scan.findViewById(R.id.tvFlashLight).performClick();
        assertTrue(Host.texts(scan).contains("关闭手电筒"));
        // Here the code is the bare IMEI, not a URL.
        frame(scan.findViewById(R.id.jmvScanView), FREE);
        TailingBatterySettingV3Activity battery = Host.launch(waitStarted(TailingBatterySettingV3Activity.class));
        RecyclerView rows = battery.findViewById(R.id.rv_battery_type);
        Host.waitFor(() -> rows.getChildCount() > 5);
        // On the V3 battery screen a tap goes straight on to the owner screen with no next button;
        // row 5 is 60V30AH per the Store check.
        rows.getChildAt(5).performClick();
        VehicleBindOwnerV2Activity owner = Host.launch(started(VehicleBindOwnerV2Activity.class));
        ((EditText) owner.findViewById(R.id.et_owner_name)).setText("张三");
        ((EditText) owner.findViewById(R.id.et_owner_phone)).setText("13800000001");
        Host.frame();
        owner.findViewById(R.id.btn_save_bind).performClick();
        // A plain bind just closes the owner screen once the server agrees.
        Host.waitFor(owner::isFinishing);
        Store.Vehicle v = server.store().vehicles.get(FREE);
        assertEquals("1001", v.owner);
        assertEquals("60V30AH", v.batteryType);
        MyVehicleActivity after = Host.launch(MyVehicleActivity.class);
        Host.waitFor(() -> listed(after, v.vehicleName));
    }

    /** My vehicles lists a vehicle of this name. */
    private static boolean listed(MyVehicleActivity garage, String name) {
        ListView list = garage.findViewById(R.id.mListView);
        for (int i = 0; i < list.getCount(); i++) {
            // Reads the adapter's items, not the rows on screen, so vehicles scrolled out of view
            // count too.
            if (name.equals(((Device) list.getItemAtPosition(i)).vehicleName)) {
                return true;
            }
        }
        return false;
    }

    /** The next screen started of this class (others the app opened meanwhile are skipped). */
    private static Intent started(Class<?> cls) {
        Intent intent = find(cls);
        if (intent == null) {
            // The latest toast is added to the message, as it usually tells why the app stopped
            // short.
            throw new AssertionError("not started: " + cls.getSimpleName() + ", " + ShadowToast.getTextOfLatestToast());
        }
        return intent;
    }

    private static Intent waitStarted(Class<?> cls) {
        // A one-slot array, as the lambda cannot assign a local; waitFor runs frames until find
        // returns a match.
        Intent[] found = new Intent[1];
        Host.waitFor(() -> (found[0] = find(cls)) != null);
        return found[0];
    }

    private static Intent find(Class<?> cls) {
        Intent intent;
        // Consumes the queue: intents of other classes, or without a component, are dropped and
        // cannot be read again.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The camera's part: a preview frame (NV21, the camera's preview size, landscape as the sensor
     * gives it) showing a QR code of the text in the view's scan box.
     */
    private static void frame(JimiScanView view, String text) throws Exception {
        // The preview size comes from Robolectric's camera, so the frame matches what the scanner
        // expects.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.release();
        int fw = size.width, fh = size.height;
        // The sensor gives landscape frames; on a portrait display the picture is drawn in
        // portrait coordinates and turned on writing.
        boolean rotate = view.getResources().getDisplayMetrics().heightPixels > view.getResources().getDisplayMetrics().widthPixels && fw > fh;
        int w = rotate ? fh : fw, h = rotate ? fw : fh;
        // Used when the view has no size yet: a centered box two thirds of the short side, e.g. a
        // 640x480 frame in portrait gives w=480, h=640, side=320, left=80, top=160.
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2, top = (h - side) / 2;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            float d = view.getResources().getDisplayMetrics().density;
            int box = Math.min((int) (220 * d + 0.5f), view.getWidth());
            // The view's box is 220dp wide, capped at the view's width, centered across and 150dp
            // from the top; view pixels are scaled to frame pixels by w/width and h/height.
            int bl = (view.getWidth() - box) / 2 * w / view.getWidth(), bt = (int) (150 * d + 0.5f) * h / view.getHeight();
            side = Math.min(box * w / view.getWidth(), box * h / view.getHeight());
            left = bl;
            top = bt;
        }
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution, so
        // fw*fh*3/2 bytes; 128 leaves every chroma byte neutral (grey).
        byte[] nv21 = new byte[fw * fh * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Dark only inside the box, where the QR matrix has a set module; everything else
                // is light.
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && qr.get(x - left, y - top);
                // As seen in the portrait view, the sensor's frame is turned a quarter clockwise.
                int idx = rotate ? (fh - 1 - x) * fw + y : y * fw + x;
                // 16 and 235 are video-range black and white luma; with a 640x480 sensor, portrait
                // pixel (0,0) lands at 479*640, the start of the sensor frame's last row.
                nv21[idx] = (byte) (dark ? 16 : 235);
            }
        }
        // Hands the frame straight to the view's preview callback; no camera is passed.
        view.onPreviewFrame(nv21, null);
    }
}
