package com.fennovel.app.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennovel.aesndk.AesEncryptionUtil;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vehicle's Bluetooth unit (host side, for the tests). Given a MAC it wires
 * Robolectric's Bluetooth shadows so that the app's GATT calls reach it: it accepts the connection,
 * offers service FEE5 with notify characteristic FEB6 (with its CCC descriptor) and write
 * characteristic FEB5, answers the token request with a fresh token and each command frame with
 * "05 02 02 id result", and reports the RSSI set here. Frames are the ones the app's codec
 * (AesEncryptionUtil, aes-native-lib) reads and writes: one AES-128 ECB block, zero key.
 */
public class BlePeer {

    private static final UUID SERVICE = UUID.fromString("0000FEE5-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("0000FEB6-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000FEB5-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Vehicle state.
    public boolean armed = true;
    public boolean seatOpen;
    public boolean powerOn;
    public int findCount;
    /** Commands received after a valid handshake, by id. */
    public final ArrayList<Integer> commands = new ArrayList<>();

    private final String mac;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;
    private byte[] token;
    private int rssi = -50;

    /**
     * From here on, every connectGatt to this MAC goes to accept, and each call replaces the
     * previous gatt.
     */
    public BlePeer(Context context, String mac) {
        this.mac = mac;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        read.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(this::accept);
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        // With no connection yet there is no gatt shadow; the value is kept and applied in accept.
        if (gatt != null) {
            shadow().setRssi(rssi);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadow().isConnected();
    }

    public boolean hasToken() {
        return token != null;
    }

    /** The link drops (the phone walked out of range). */
    public void linkLost() {
        // Does nothing if the app never connected.
        if (gatt != null) {
            shadow().notifyDisconnection(mac);
        }
    }

    private ShadowBluetoothGatt shadow() {
        return shadowOf(gatt);
    }

    // A new connectGatt: offer the service and put a tap in front of the app's callback. The link
    // comes up a moment later, as on a phone.
    private void accept(BluetoothGatt newGatt) {
        // Each new connection clears notifying and token. A command must follow a token request on
        // the same link; a token from an earlier link gets result 0.
        gatt = newGatt;
        notifying = false;
        token = null;
        ShadowBluetoothGatt s = shadow();
        s.addDiscoverableService(service);
        s.allowCharacteristicNotification(read);
        s.setRssi(rssi);
        // Keep the app's own callback: the replacement forwards every call to it and only looks at
        // CCC and write-characteristic traffic.
        app = s.getGattCallback();
        s.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (CCC.equals(d.getUuid())) {
                    // Notifications count as on only while the CCC holds exactly
                    // ENABLE_NOTIFICATION_VALUE. Any other value turns them off, and notifyApp
                    // then drops replies.
                    notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The app sees its write confirmed first. Posting the reply makes it arrive as a
                // separate main-looper message after this callback returns.
                app.onCharacteristicWrite(g, c, status);
                if (WRITE.equals(c.getUuid())) {
                    byte[] reply = answer(c.getValue());
                    if (reply != null) {
                        main.post(() -> notifyApp(reply));
                    }
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
                app.onReadRemoteRssi(g, value, status);
            }
        });
        // Posted so that accept returns before the app sees the link come up.
        main.post(() -> shadow().notifyConnection(mac));
    }

    private void notifyApp(byte[] frame) {
        // Replies are dropped silently when notifications are off or the link went down between
        // the write and this posted delivery.
        if (!notifying || !shadow().isConnected()) {
            return;
        }
        read.setValue(frame);
        app.onCharacteristicChanged(gatt, read, frame);
    }

    /** The vehicle's answer to one frame, or null when it is not one of ours. */
    private byte[] answer(byte[] frame) {
        // A frame the codec cannot read gets no reply at all.
        byte[] p = AesEncryptionUtil.decryptCommand(frame);
        if (p == null) {
            return null;
        }
        // Any one-byte payload is a token request. Each request replaces the token, so only the
        // latest one validates commands.
        if (p.length == 1) {
            token = new byte[4];
            new SecureRandom().nextBytes(token);
            return seal(0x06, token);
        }
        // A command payload is the id byte followed by the four token bytes; other lengths get no
        // answer.
        if (p.length != 5) {
            return null;
        }
        // Masked so ids above 0x7F stay positive.
        int id = p[0] & 0xFF;
        // Commands without the current token are answered with result 0 and are not recorded.
        boolean ok = token != null && Arrays.equals(token, Arrays.copyOfRange(p, 1, 5));
        if (ok) {
            commands.add(id);
            switch (id) {
                case 0x01: armed = true; powerOn = false; break;
                case 0x02: armed = false; break;
                case 0x05: seatOpen = true; break;
                case 0x06: powerOn = true; armed = false; break;
                case 0x07: powerOn = false; break;
                case 0x08: findCount++; break;
                // A state query: its result byte is the armed flag (1 armed, 0 not), not a success
                // mark.
                case 0x0B: return seal(0x05, new byte[]{(byte) id, (byte) (armed ? 1 : 0)});
                // Unknown ids are still recorded in commands but are answered with result 0.
                default: ok = false;
            }
        }
        return seal(0x05, new byte[]{(byte) id, (byte) (ok ? 1 : 0)});
    }

    /** A vehicle-to-app frame: function, 02, length, payload, zero fill; AES-128 ECB, zero key. */
    private static byte[] seal(int function, byte[] payload) {
        // Three header bytes leave room for up to 13 payload bytes. A longer payload makes
        // arraycopy throw. Unused bytes stay 0.
        byte[] b = new byte[16];
        b[0] = (byte) function;
        b[1] = 0x02;
        b[2] = (byte) payload.length;
        System.arraycopy(payload, 0, b, 3, payload.length);
        try {
            // NoPadding needs whole 16-byte blocks, which b always is.
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
            return c.doFinal(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
