package com.belverio.bl.ble.common.utils;

import java.util.UUID;

/**
 * Process-wide BLE settings: the GATT service, notify (read) and write characteristics the
 * control service talks to, the scan filter (service UUIDs, device MAC or names) and the scan and
 * command timeouts. Setters return this so that they can be chained.
 */
public class BleConfig {

    /**
     * Created lazily in getInstance(); one set of settings is shared by the whole process.
     */
    private static BleConfig sInstance;

    private boolean mEnableLog;
    private UUID mServiceUuid;
    private UUID mReadUuid;
    private UUID mWriteUuid;
    private UUID[] mServiceUuids;
    private String mDeviceMac;
    private String[] mDeviceNames;
    private boolean mFuzzy;
    /**
     * Milliseconds: scans default to 10 s, commands to 5 s.
     */
    private long mScanTimeout = 10000;
    private long mSendCmdTimeOut = 5000;

    /**
     * Synchronized so two first calls cannot create two instances with separate settings.
     */
    public static synchronized BleConfig getInstance() {
        if (sInstance == null) {
            sInstance = new BleConfig();
        }
        return sInstance;
    }

    public BleConfig setEnableLog(boolean enableLog) {
        mEnableLog = enableLog;
        return this;
    }

    public boolean isEnableLog() {
        return mEnableLog;
    }

    /**
     * Null until set; the control service then finds no service, so it cannot notify or write.
     */
    public BleConfig setServiceUuid(UUID uuid) {
        mServiceUuid = uuid;
        return this;
    }

    public UUID getServiceUuid() {
        return mServiceUuid;
    }

    public BleConfig setReadUuid(UUID uuid) {
        mReadUuid = uuid;
        return this;
    }

    public UUID getReadUuid() {
        return mReadUuid;
    }

    public BleConfig setWriteUuid(UUID uuid) {
        mWriteUuid = uuid;
        return this;
    }

    public UUID getWriteUuid() {
        return mWriteUuid;
    }

    /**
     * The array is stored as given, so later changes to it change the filter.
     */
    public BleConfig setServiceUuids(UUID[] uuids) {
        mServiceUuids = uuids;
        return this;
    }

    public UUID[] getServiceUuids() {
        return mServiceUuids;
    }

    public String getmDeviceMac() {
        return mDeviceMac;
    }

    public String[] getmDeviceNames() {
        return mDeviceNames;
    }

    public boolean ismFuzzy() {
        return mFuzzy;
    }

    public long getScanTimeout() {
        return mScanTimeout;
    }

    public long getSendCmdTimeOut() {
        return mSendCmdTimeOut;
    }
}
