package com.belverio.bl.ble.listener;

import android.bluetooth.BluetoothDevice;

/**
 * Callback surface for the BLE manager; connectionFailed and disconnect carry whether a rescan is
 * allowed, and setData receives the raw bytes written to the device.
 */
public interface OnBleManagerListener {
    /**
     * 扫描成功回调
     * @param device
     */
    void searchBleDevice(BluetoothDevice device);

    /**
     * 开始扫描
     */
    void startScanDevice();

    /**
     * 结束扫描
     */
    void endScanDevice();

    /**
     * 扫描超时
     */
    void scanTimeOut();

    /**
     * 指令超时
     */
    void cmdTimeTimeOut(int mark);

    /**
     * 连接成功
     */
    void connectionSuccess();

    /**
     * 连接失败
     */
    void connectionFailed(boolean isEnableReScan);

    /**
     * 断开连接
     * @param isEnableReScan 断开后是否允许重新连接
     */
    void disconnect(boolean isEnableReScan);

    /**
     * 处理设备发送数据
     * @param data
     */
    void getData(String data);

    /**
     * 附近蓝牙开启
     */
    void bluetoothOn();

    /**
     * 附近蓝牙关闭
     */
    void bluetoothOff();

    /**
     * 信号强度
     * @param rssi
     */
    void getRssi(int rssi);

    /**
     * 协议写给蓝牙设备的数据
     * @param data
     */
    void setData(byte[] data);
}
