package com.belverio.bl.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belverio.bl.ble.common.utils.BleConfig;
import com.belverio.bl.ble.common.utils.Dbug;

import java.util.UUID;

/**
 * Local service that does all GATT work for BleManager: one connection at a time to a device
 * given by MAC, service discovery, notifications of the read characteristic (BleConfig's read
 * UUID, through its CCC descriptor), writes to the write characteristic and RSSI reads. Results are
 * broadcast with the actions and extras BleManager's receiver reads.
 */
public class BleManagerControlService extends Service {

    /**
     * BleManager's receiver matches these exact strings, so renaming one breaks delivery.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public static final String ACTION_GATT_CONNECT_FAILURE = "ACTION_GATT_CONNECT_FAILURE";
    public static final String ACTION_GATT_CONNECT_FAILURE_TIME_OUT = "ACTION_GATT_CONNECT_FAILURE_TIME_OUT";

    /** Client Characteristic Configuration descriptor. */
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds from connectGatt; after that mConnectTimeOut closes the GATT and broadcasts the
     * timeout action.
     */
    private static final long CONNECT_TIME_OUT = 10000;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Main-looper handler, so the timeout runnable runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private boolean mConnected;
    /**
     * True only between disconnect() and the next connect(). It lets receivers tell a disconnect
     * the app asked for from a dropped link.
     */
    private boolean mHandDisconnect;

    public class LocalBinder extends Binder {
        public BleManagerControlService getService() {
            return BleManagerControlService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    /**
     * False when the device has no Bluetooth. The adapter is cached, so later calls skip the
     * lookup.
     */
    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /** Connects to the device with this MAC; the outcome arrives as a broadcast. */
    public boolean connect(String address) {
        // Cleared first, so even a rejected connect counts as not hand-disconnected.
        mHandDisconnect = false;
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Dbug.d("BleManagerControlService", "connect: no adapter or bad address " + address);
            broadcast(new Intent(ACTION_GATT_CONNECT_FAILURE));
            return false;
        }
        // One connection at a time: any previous GATT and its pending timeout are dropped first.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Armed before connectGatt, so a state callback that arrives at once can still remove it.
        mHandler.postDelayed(mConnectTimeOut, CONNECT_TIME_OUT);
        // autoConnect false makes this a direct attempt; the timer above bounds it to 10 s.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return true;
    }

    /** Disconnect asked for by the app: isHandDisconnect() is true until the next connect. */
    public void disconnect() {
        // Set before disconnecting, so receivers of the resulting ACTION_GATT_DISCONNECTED already
        // see isHandDisconnect() true.
        mHandDisconnect = true;
        // A disconnect while still connecting must not later report a timeout.
        mHandler.removeCallbacks(mConnectTimeOut);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public boolean isHandDisconnect() {
        return mHandDisconnect;
    }

    /** The value arrives as ACTION_GET_RSSI with int extra "rssi". */
    public boolean readRssi() {
        // False when there is no GATT or the read could not be started. Only a successful read is
        // broadcast.
        return mBluetoothGatt != null && mBluetoothGatt.readRemoteRssi();
    }

    /** Writes one frame to the write characteristic. */
    public boolean writeStringToGatt(byte[] value) {
        // Null when there is no GATT, services are not discovered yet, or the write UUID is unset.
        BluetoothGattCharacteristic c = getCharacteristic(BleConfig.getInstance().getWriteUuid());
        if (c == null || value == null) {
            Dbug.d("BleManagerControlService", "writeStringToGatt: not connected");
            return false;
        }
        c.setValue(value);
        // True means only that the write was queued. Android runs one GATT operation at a time, so
        // a write while the CCC descriptor write is pending returns false.
        return mBluetoothGatt.writeCharacteristic(c);
    }

    /**
     * Looks in BleConfig's service. Null until services are discovered, or when either UUID is
     * unset.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        if (mBluetoothGatt == null || uuid == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(BleConfig.getInstance().getServiceUuid());
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void close() {
        // Cancelled here, so an old timeout cannot close a newer connection.
        mHandler.removeCallbacks(mConnectTimeOut);
        mConnected = false;
        if (mBluetoothGatt != null) {
            // After close() this gatt gets no more callbacks; nulling the field keeps later calls
            // off it.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    private void broadcast(Intent intent) {
        // Limited to this package, so only this app's receivers get GATT events and device data.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private final Runnable mConnectTimeOut = new Runnable() {
        @Override
        public void run() {
            // Closes rather than disconnects, so no STATE_DISCONNECTED follows. The timeout action
            // is the only report of this attempt.
            close();
            broadcast(new Intent(ACTION_GATT_CONNECT_FAILURE_TIME_OUT));
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any state change ends the connect attempt, so the timeout is cancelled in every
            // case.
            mHandler.removeCallbacks(mConnectTimeOut);
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                mConnected = true;
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                // Discovery must finish before getCharacteristic can find the read or write
                // characteristic.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A link that never came up is a connect failure; one that was up is a disconnect.
                boolean wasConnected = mConnected;
                // A callback from an earlier gatt is only closed, leaving the current connection
                // alone.
                if (gatt == mBluetoothGatt) {
                    close();
                } else {
                    gatt.close();
                }
                broadcast(new Intent(wasConnected || status == BluetoothGatt.GATT_SUCCESS
                        ? ACTION_GATT_DISCONNECTED : ACTION_GATT_CONNECT_FAILURE));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failed discovery nothing is broadcast, and the link stays up without
            // characteristics.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            BleConfig config = BleConfig.getInstance();
            BluetoothGattService service = gatt.getService(config.getServiceUuid());
            BluetoothGattCharacteristic read = service == null ? null : service.getCharacteristic(config.getReadUuid());
            if (read != null) {
                // This only enables local delivery. The device starts sending once the CCC
                // descriptor is written.
                gatt.setCharacteristicNotification(read, true);
                BluetoothGattDescriptor ccc = read.getDescriptor(CCC_UUID);
                if (ccc != null) {
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The write is asynchronous; until it completes, other GATT operations may be
                    // refused.
                    gatt.writeDescriptor(ccc);
                }
            }
            // Broadcast even when the read characteristic or CCC is missing, so receivers cannot
            // assume notifications are on.
            broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is taken from the characteristic object at broadcast time.
            broadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, characteristic.getValue()));
        }

        // Android 13+ delivers notifications here, with the value.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            broadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, value));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A failed read broadcasts nothing, so callers get no answer.
                broadcast(new Intent(BleManager.GET_RSSI).putExtra("rssi", rssi));
            }
        }
    };
}
