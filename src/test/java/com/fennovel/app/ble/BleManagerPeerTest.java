package com.fennovel.app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.belverio.bl.ble.BleManager;
import com.belverio.bl.ble.common.utils.BleConfig;
import com.belverio.bl.ble.listener.OnBleManagerListener;
import com.fennovel.aesndk.AesEncryptionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.UUID;

/** BleManager → BleManagerControlService → GATT → BlePeer: connect, token handshake, commands, RSSI. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class BleManagerPeerTest {

    private static final String MAC = "C8:47:8C:00:12:34";

    private Application app;
    private BlePeer peer;
    private BleManager ble;
    private final Recorder heard = new Recorder();

    @Before
    public void setUp() throws Exception {
        // BleManager is a process-wide singleton; each test gets a fresh one for its own app.
        Field f = BleManager.class.getDeclaredField("uniqueInstance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        BlePeer.bindControlService(app);
        peer = new BlePeer(app, MAC);
        BleConfig.getInstance().setServiceUuid(BlePeer.SERVICE).setReadUuid(BlePeer.READ)
                .setWriteUuid(BlePeer.WRITE).setServiceUuids(new UUID[]{BlePeer.SERVICE});
        ble = BleManager.getInstance(app);
        ble.addOnBleManagerListener(heard);
        idle();
    }

    @Test
    public void connectHandshakeArmAndRssi() {
        ble.searchDevice();
        peer.advertise();
        idle();
        assertEquals(MAC, heard.found.getAddress());
        ble.searchDevice(false);

        ble.connect(MAC);
        idle();
        assertTrue(heard.connected);
        assertTrue(peer.isConnected());
        assertTrue(peer.isNotifying());

        ble.sendHexStringCmd(AesEncryptionUtil.fetchTokenCommand());
        idle();
        assertTrue(peer.hasToken());
        assertEquals(4, AesEncryptionUtil.decryptCommand(heard.data).length);

        peer.armed = false;
        ble.sendHexStringCmd(AesEncryptionUtil.encryptCommand(0x01));
        idle();
        assertTrue(peer.armed);
        assertArrayEquals(new byte[]{0x01, 0x01}, AesEncryptionUtil.decryptCommand(heard.data));

        ble.sendHexStringCmd(AesEncryptionUtil.encryptCommand(0x05));
        idle();
        assertTrue(peer.seatOpen);

        peer.setRssi(-72);
        ble.getRssi();
        idle();
        assertEquals(-72, heard.rssi);

        peer.linkLost();
        idle();
        assertTrue(heard.disconnected);
    }

    @Test
    public void commandWithoutHandshakeIsRefused() {
        ble.connect(MAC);
        idle();
        ble.sendHexStringCmd(AesEncryptionUtil.encryptCommand(0x02));
        idle();
        assertTrue(peer.armed);
        assertArrayEquals(new byte[]{0x02, 0x00}, AesEncryptionUtil.decryptCommand(heard.data));
        assertFalse(peer.hasToken());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Recorder implements OnBleManagerListener {
        BluetoothDevice found;
        boolean connected, disconnected;
        byte[] data;
        int rssi;

        @Override public void searchBleDevice(BluetoothDevice device) { found = device; }
        @Override public void startScanDevice() { }
        @Override public void endScanDevice() { }
        @Override public void scanTimeOut() { }
        @Override public void cmdTimeTimeOut(int mark) { }
        @Override public void connectionSuccess() { connected = true; }
        @Override public void connectionFailed(boolean isEnableReScan) { }
        @Override public void disconnect(boolean isEnableReScan) { disconnected = true; }
        @Override public void getData(String hex) { }
        @Override public void bluetoothOn() { }
        @Override public void bluetoothOff() { }
        @Override public void getRssi(int rssi) { this.rssi = rssi; }
        @Override public void setData(byte[] data) { this.data = data; }
    }
}
