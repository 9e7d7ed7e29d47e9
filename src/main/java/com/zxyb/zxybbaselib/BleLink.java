/*
 * Talks to the pad over Bluetooth LE. After connecting, it discovers services, subscribes to the
 * first notifying characteristic, keeps the first writable one for commands, and asks for size and
 * info. Notifications become 7-byte frames for onFrame, which stores the answers. It either passes
 * pen frames to dataCallback or, while loading is 1, buffers them per stored page and asks for
 * each page in turn until pageCount.
 */
package com.zxyb.zxybbaselib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.RectF;

import android_serialport_api.XYDataAvailableCallback;
import android_serialport_api.XYEnvNotifyProcCallback;
import android_serialport_api.ZXYBDeviceInfo;

import com.zxyb.zxybbaselib.ble.listener.XYScanDeviceCallback;
import com.zxyb.zxybbaselib.ble.listener.XYStoragePageCallback;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/** The Bluetooth LE link to the pad. */
public class BleLink extends PadLink {
    static BleLink instance;

    public BluetoothManager manager;
    public BluetoothAdapter adapter;
    public BluetoothGatt gatt;
    public Context context;
    public boolean scanning;
    /** the pad's size, from its 76 answer */
    public float height, width;
    /** the stored page's frames after the resume point */
    final ByteArrayOutputStream pageFrames = new ByteArrayOutputStream();
    public int state;
    public ZXYBDeviceInfo info;
    BluetoothGattCharacteristic commandCharacteristic;
    public RectF workRegion;
    /**
     * Each callback maps to itself, so the map works as a set: adding one twice keeps one entry.
     */
    public final HashMap<XYScanDeviceCallback, XYScanDeviceCallback> scanCallbacks = new HashMap<>();
    public final HashMap<XYEnvNotifyProcCallback, XYEnvNotifyProcCallback> envCallbacks = new HashMap<>();
    public XYDataAvailableCallback dataCallback;
    public XYStoragePageCallback storagePageCallback;
    /** while loading stored pages: the frames to skip, the frames counted, 1 while loading, the pages in all */
    public int resumePoint, frameCount, loading, pageCount;

    /**
     * Passes every found device and its RSSI to each registered callback; the scan record is
     * dropped.
     */
    public final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, rec) -> {
        for (XYScanDeviceCallback cb : scanCallbacks.values()) {
            cb.onScanDevice(device, rssi);
        }
    };

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            state = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery continues in onServicesDiscovered, which sets up notifications and
                // commands.
                gatt.discoverServices();
            }
            notifyState(envCallbacks, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic on = null;
            commandCharacteristic = null;
            // The first match of each kind wins, in the stack's order, and one characteristic can
            // be both.
            for (BluetoothGattService s : gatt.getServices()) {
                for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                    int pr = ch.getProperties();
                    if (on == null && (pr & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        on = ch;
                    }
                    if (commandCharacteristic == null && (pr & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        commandCharacteristic = ch;
                    }
                }
            }
            // The descriptor write asks the pad itself to notify; it is tried only when the local
            // subscription was accepted.
            if (on != null && gatt.setCharacteristicNotification(on, true)) {
                BluetoothGattDescriptor ds = on.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                ds.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(ds);
            }
            // Asks for size and then info; the 76 answer sets width and height, and the 04 answer
            // fills info.
            write("FEFE7600000000");
            write("FEFE0400000000");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
            // Only whole frames pass; for example, 15 bytes give frames at offsets 0 and 7, and
            // the last byte is dropped.
            for (int k = 0; k + 7 <= value.length; k += 7) {
                onFrame(Arrays.copyOfRange(value, k, k + 7));
            }
        }
    };

    public static synchronized BleLink get() {
        if (instance == null) {
            instance = new BleLink();
        }
        return instance;
    }

    @Override
    void onFrame(byte[] fr) {
        // A frame not starting with FE FE gives -1 and matches no case.
        switch (command(fr)) {
            case 0x76:
                // Example: data 03 E8 02 58 gives width 1000 and height 600.
                width = x(fr);
                height = y(fr);
                break;
            case 0x04:
                info = deviceInfo(fr);
                break;
            case 0x78:
                if (storagePageCallback != null) {
                    storagePageCallback.onStorageCount((int) data(fr));
                }
                break;
            case 0x79:
                int page = (int) data(fr);
                if (storagePageCallback != null) {
                    storagePageCallback.onStoragePage(page, pageFrames.toByteArray());
                }
                // Reset so the next page keeps all its frames, starting from the first.
                frameCount = 0;
                resumePoint = 0;
                // Example: with pageCount 3, the end of page 1 asks for page 2, and the end of
                // page 2 sets loading to 0.
                if (page + 1 < pageCount) {
                    requestPage(page + 1);
                } else {
                    loading = 0;
                }
                break;
            case 0x01:
            case 0x02:
                // Live pen frames; 01 reaches the callback as pen down, 02 as pen up.
                if (loading != 1) {
                    sendPoint(dataCallback, fr, workRegion, width, height);
                } else if (++frameCount > resumePoint) {
                    pageFrames.write(fr, 0, 7);
                }
        }
    }

    public void stopScan() {
        if (scanning) {
            adapter.stopLeScan(scanCallback);
        }
        scanning = false;
    }

    /** Disconnects and closes the GATT. */
    public void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /** Writes a command given in hex; true when the write was started. */
    public boolean write(String hex) {
        // With no GATT or no writable characteristic, nothing is sent.
        if (gatt == null || commandCharacteristic == null) {
            return false;
        }
        // Two hex digits per byte; for example, FEFE7600000000 gives FE FE 76 00 00 00 00.
        commandCharacteristic.setValue(bytes(hex));
        return gatt.writeCharacteristic(commandCharacteristic);
    }

    /** Asks for a stored page; true when the request was written. */
    public boolean requestPage(int page) {
        // Emptied first so frames of the previous page do not mix in.
        pageFrames.reset();
        // The page number fills the four data bytes; for example, page 3 sends FEFE7900000003.
        return write(String.format("FEFE79%08X", page));
    }
}
