/*
 * Talks to the pad over USB. The receiver opens the device once permission is granted and closes
 * it when that same device is detached. open claims interface 0 and runs a read loop on the
 * executor over its IN endpoint, using a non-IN endpoint for commands. It then reports connected
 * and asks for size and info. close stops the loop by clearing connection, and onFrame stores the
 * answers and passes pen frames to dataCallback.
 */
package com.zxyb.zxybbaselib;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import android_serialport_api.XYDataAvailableCallback;
import android_serialport_api.XYEnvNotifyProcCallback;
import android_serialport_api.ZXYBDeviceInfo;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

/** The USB link to the pad. */
public class UsbLink extends PadLink {
    static UsbLink instance;

    public UsbManager manager;
    public Context context;
    public UsbDevice device;
    /** the open connection, null when none is open, and its request on the IN endpoint */
    volatile UsbDeviceConnection connection;
    UsbRequest request;
    UsbEndpoint commandEndpoint;
    public ThreadPoolExecutor executor;
    /** the pad's size, from its 76 answer */
    public float height, width;
    public RectF workRegion;
    public ZXYBDeviceInfo info;
    public XYDataAvailableCallback dataCallback;
    public final HashMap<XYEnvNotifyProcCallback, XYEnvNotifyProcCallback> envCallbacks = new HashMap<>();

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a granted permission answer opens the device.
            if ("ZXYB.USB.PERMISSION".equals(intent.getAction())) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    open();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())
                    && device != null && device.equals(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) {
                // Only a detach of this link's own device closes it.
                close();
            }
        }
    };

    public static synchronized UsbLink get() {
        if (instance == null) {
            instance = new UsbLink();
        }
        return instance;
    }

    @Override
    void onFrame(byte[] fr) {
        switch (command(fr)) {
            case 0x76:
                width = x(fr);
                height = y(fr);
                break;
            case 0x04:
                info = deviceInfo(fr);
                break;
            case 0x01:
            case 0x02:
                sendPoint(dataCallback, fr, workRegion, width, height);
        }
    }

    /** Opens the device, reads its IN endpoint on the executor and asks the pad for its size and info. */
    public void open() {
        // Needs permission already granted, as the receiver checks, and needs manager, device and
        // executor to be set.
        UsbDeviceConnection conn = manager.openDevice(device);
        UsbInterface intf = device.getInterface(0);
        // True forces the claim, detaching a kernel driver if one holds the interface.
        conn.claimInterface(intf, true);
        UsbRequest in = new UsbRequest();
        // Every IN endpoint initializes the one request, so the last one wins; every other
        // endpoint becomes commandEndpoint, and again the last one wins.
        for (int k = 0; k < intf.getEndpointCount(); k++) {
            UsbEndpoint ep = intf.getEndpoint(k);
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                in.initialize(conn, ep);
            } else {
                commandEndpoint = ep;
            }
        }
        // Set before the reader starts, because its loop runs only while connection is still conn.
        connection = conn;
        request = in;
        executor.execute(() -> {
            ByteBuffer fr = ByteBuffer.allocate(7);
            // Stops once connection is no longer conn, queuing fails, or requestWait returns
            // anything but this request.
            while (connection == conn && in.queue(fr) && conn.requestWait() == in) {
                // The buffer is reused after clear, so onFrame must not keep the array.
                onFrame(fr.array());
                fr.clear();
            }
        });
        // The commands below need connection and commandEndpoint, both set above.
        notifyState(envCallbacks, BluetoothProfile.STATE_CONNECTED);
        write("FEFE7600000000");
        write("FEFE0400000000");
    }

    /** Stops reading and closes the open device; nothing when none is open. */
    public void close() {
        // Cleared before closing, so the read loop's connection check fails, and a second close
        // finds null and does nothing.
        UsbDeviceConnection conn = connection;
        if (conn != null) {
            connection = null;
            request.close();
            conn.close();
            notifyState(envCallbacks, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** Writes a command given in hex to the pad. */
    void write(String hex) {
        byte[] cmd = bytes(hex);
        // Needs an open connection; it waits up to 1000 ms and ignores the sent count.
        connection.bulkTransfer(commandEndpoint, cmd, cmd.length, 1000);
    }

    public void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
