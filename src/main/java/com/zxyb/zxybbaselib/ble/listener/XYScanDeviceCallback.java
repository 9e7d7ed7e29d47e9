/*
 * Scan listener; BleLink passes it each found device with its RSSI.
 */
package com.zxyb.zxybbaselib.ble.listener;

import android.bluetooth.BluetoothDevice;

public interface XYScanDeviceCallback {
    void onStartScan();

    void onScanDevice(BluetoothDevice device, int rssi);
}
