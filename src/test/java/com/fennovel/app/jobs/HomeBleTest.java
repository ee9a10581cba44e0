package com.fennovel.app.jobs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.ble.BlePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Store;
import server.TrackerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: the home tab drives the vehicle over Bluetooth (BlePeer is the vehicle's unit). */
@RunWith(RobolectricTestRunner.class)
public class HomeBleTest {

    static final String IMEI = "860000000000001", MAC = "A4:C1:38:10:00:01";

    private TrackerServer server;
    private Store.Vehicle vehicle;
    private BlePeer peer;
    private View home;

    /** Signed in, the vehicle's unit in range; the home tab up with the server's state. */
    private void open(String startupType) {
        server = Host.start();
        Host.signIn(server, "1001");
        vehicle = server.store().vehicles.get(IMEI);
        vehicle.startupType = startupType;
        peer = new BlePeer(RuntimeEnvironment.getApplication(), MAC);
        MainActivity main = Host.launch(MainActivity.class);
        home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment.class").getView();
        Host.waitFor(() -> "已设防".equals(lock()));
    }

    @Test
    public void connectsByMacHandshakesAndCommandsOverBluetooth() {
        open("1");
        // connected but no token yet: a command still goes over the network
        until(peer::isConnected);
        assertFalse(peer.hasToken());
        home.findViewById(R.id.ivFindCar).performClick();
        Host.waitFor(() -> vehicle.findCarCount == 1);
        assertEquals(0, peer.findCount);

        until(() -> "已连接".equals(text(R.id.tvBluetooth)));
        assertTrue(peer.hasToken());

        home.findViewById(R.id.viewStart).performClick();    // armed: disarm
        until(() -> "已撤防".equals(lock()) && "3".equals(vehicle.vehicleDeviceStatus));
        assertFalse(peer.armed);
        home.findViewById(R.id.viewStart).performClick();    // disarmed: power on
        until(() -> "已启动".equals(lock()) && "1".equals(vehicle.vehicleDeviceStatus));
        assertTrue(peer.powerOn);
        home.findViewById(R.id.viewLockOrUnlock).performClick();
        until(() -> "已设防".equals(lock()) && "2".equals(vehicle.vehicleDeviceStatus));
        assertTrue(peer.armed);
        home.findViewById(R.id.ivZuoTong).performClick();
        until(() -> vehicle.seatOpened == 1);
        home.findViewById(R.id.ivFindCar).performClick();
        until(() -> vehicle.findCarCount == 2);
        assertTrue(peer.seatOpen);
        assertEquals(1, peer.findCount);
        assertEquals(List.of(0x02, 0x06, 0x01, 0x05, 0x08), peer.commands);
        assertEquals(5, logged("BLE ").size());
    }

    @Test
    public void responsiveModeDisarmsNearArmsAwayAndLocksWhenLinkDrops() {
        open("0");
        peer.setRssi(-50);
        until(() -> "已连接".equals(text(R.id.tvBluetooth)));
        until(() -> !peer.armed && "已撤防".equals(lock()));     // near: disarmed by itself
        peer.setRssi(-68);                                         // between the two marks: no change
        Host.idleFor(3000);
        assertFalse(peer.armed);
        peer.setRssi(-80);                                         // walked away: armed after a few reads
        until(() -> peer.armed && "已设防".equals(lock()));
        assertEquals(List.of(0x02, 0x01), peer.commands);

        // another device (a headset) dropping its link leaves the vehicle's connected
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        Host.idleFor(500);
        assertEquals("已连接", text(R.id.tvBluetooth));
        assertTrue(logged("c20100c3").isEmpty());

        // the link drops with the vehicle off: the arm command goes over the network
        peer.linkLost();
        until(() -> "未连接".equals(text(R.id.tvBluetooth)) && !logged("c20100c3").isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private String lock() {
        return text(R.id.tvLockStatus1).trim();
    }

    private List<String> logged(String part) {
        List<String> out = new ArrayList<>();
        for (Store.Instruction i : server.store().instructions) {
            if (IMEI.equals(i.imei) && i.codeName.contains(part)) {
                out.add(i.codeName);
            }
        }
        return out;
    }

    /** Lets the app's timers run (a quarter second a step) until the condition holds. */
    private static void until(BooleanSupplier condition) {
        Host.waitFor(() -> {
            Host.idleFor(250);
            return condition.getAsBoolean();
        });
    }
}
