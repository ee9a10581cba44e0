package com.belverio.bl.ble.common.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Bluetooth state helpers.
 */
public class BleUtil {

    /** True when the phone has a Bluetooth adapter and it is switched on. */
    public static boolean isBleEnable(Context context) {
        // A missing manager or adapter means no Bluetooth; both count as disabled.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
