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
public class d extends PadLink {
    static d x;

    public BluetoothManager a_4;
    public BluetoothAdapter b;
    public BluetoothGatt c;
    public Context d_2;
    /** true while a scan runs */
    public boolean e;
    /** the pad's height and width, from its 76 answer */
    public float f, g;
    /** the stored page's frames after the resume point */
    final ByteArrayOutputStream h = new ByteArrayOutputStream();
    /** the link's state */
    public int i;
    public ZXYBDeviceInfo j;
    /** the characteristic that commands are written to */
    BluetoothGattCharacteristic k;
    /** the work region */
    public RectF l;
    public final HashMap<XYScanDeviceCallback, XYScanDeviceCallback> m = new HashMap<>();
    public final HashMap<XYEnvNotifyProcCallback, XYEnvNotifyProcCallback> n = new HashMap<>();
    public XYDataAvailableCallback o;
    public XYStoragePageCallback p;
    /** while loading stored pages: the resume point, the frames counted, 1 while loading, the pages in all */
    public int D, E, F, J;

    public final BluetoothAdapter.LeScanCallback q = (device, rssi, rec) -> {
        for (XYScanDeviceCallback cb : m.values()) {
            cb.onScanDevice(device, rssi);
        }
    };

    public final BluetoothGattCallback v = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            i = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
            notifyState(n, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic on = null;
            k = null;
            for (BluetoothGattService s : gatt.getServices()) {
                for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                    int pr = ch.getProperties();
                    if (on == null && (pr & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        on = ch;
                    }
                    if (k == null && (pr & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        k = ch;
                    }
                }
            }
            if (on != null && gatt.setCharacteristicNotification(on, true)) {
                BluetoothGattDescriptor ds = on.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                ds.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(ds);
            }
            a("FEFE7600000000");
            a("FEFE0400000000");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
            for (int k = 0; k + 7 <= value.length; k += 7) {
                onFrame(Arrays.copyOfRange(value, k, k + 7));
            }
        }
    };

    public static synchronized d c() {
        if (x == null) {
            x = new d();
        }
        return x;
    }

    @Override
    void onFrame(byte[] fr) {
        switch (command(fr)) {
            case 0x76:
                g = x(fr);
                f = y(fr);
                break;
            case 0x04:
                j = deviceInfo(fr);
                break;
            case 0x78:
                if (p != null) {
                    p.onStorageCount((int) data(fr));
                }
                break;
            case 0x79:
                int page = (int) data(fr);
                if (p != null) {
                    p.onStoragePage(page, h.toByteArray());
                }
                E = 0;
                D = 0;
                if (page + 1 < J) {
                    a(page + 1);
                } else {
                    F = 0;
                }
                break;
            case 0x01:
            case 0x02:
                if (F != 1) {
                    sendPoint(o, fr, l, g, f);
                } else if (++E > D) {
                    h.write(fr, 0, 7);
                }
        }
    }

    /** Stops a running scan. */
    public void e() {
        if (e) {
            b.stopLeScan(q);
        }
        e = false;
    }

    /** Disconnects and closes the GATT. */
    public void b() {
        if (c != null) {
            c.disconnect();
            c.close();
            c = null;
        }
    }

    /** Writes a command given in hex; true when the write was started. */
    public boolean a(String hex) {
        if (c == null || k == null) {
            return false;
        }
        k.setValue(bytes(hex));
        return c.writeCharacteristic(k);
    }

    /** Asks for stored page p; true when the request was written. */
    public boolean a(int page) {
        h.reset();
        return a(String.format("FEFE79%08X", page));
    }
}
