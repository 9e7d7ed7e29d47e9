/*
 * Reads the pad's 7-byte frames from a serial port's input stream and writes commands to its
 * output stream. The reader runnable reports connected, feeds frames to onFrame until reading is
 * cleared or the stream fails, then reports disconnected. onFrame stores the size and info answers
 * and passes pen frames on unless stopped is set; ResumePoints clears it.
 */
package com.zxyb.zxybbaselib;

import android.bluetooth.BluetoothProfile;
import android.graphics.RectF;

import android_serialport_api.SerialPort;
import android_serialport_api.XYDataAvailableCallback;
import android_serialport_api.XYEnvNotifyProcCallback;
import android_serialport_api.ZXYBDeviceInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The serial link to the pad. */
public class SerialLink extends PadLink {
    static SerialLink instance;

    public SerialPort serialPort;
    public OutputStream outputStream;
    public InputStream inputStream;
    /** the pad's size, from its 76 answer */
    public float height, width;
    public RectF workRegion;
    /**
     * Checked only between frames, so clearing it takes effect after the next frame or a stream
     * error.
     */
    public volatile boolean reading;
    public ZXYBDeviceInfo info;
    /** true while writing is stopped: no point is handed on */
    public volatile boolean stopped;
    /** true: points in pad units */
    public boolean zxData;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public XYDataAvailableCallback dataCallback;
    public final HashMap<XYEnvNotifyProcCallback, XYEnvNotifyProcCallback> envCallbacks = new HashMap<>();

    /** Reads frames from the port while reading is set. */
    public final Runnable reader = () -> {
        notifyState(envCallbacks, BluetoothProfile.STATE_CONNECTED);
        // One buffer is reused for every frame, so onFrame must not keep the array.
        byte[] fr = new byte[7];
        try {
            DataInputStream in = new DataInputStream(inputStream);
            while (reading) {
                // Blocks until all 7 bytes arrive; the end of the stream raises EOFException,
                // which ends the loop.
                in.readFully(fr);
                onFrame(fr);
            }
        } catch (IOException ignored) {
        }
        notifyState(envCallbacks, BluetoothProfile.STATE_DISCONNECTED);
    };

    public static synchronized SerialLink get() {
        if (instance == null) {
            instance = new SerialLink();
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
                if (!stopped) {
                    // zxData sends points in pad units by passing no region.
                    sendPoint(dataCallback, fr, zxData ? null : workRegion, width, height);
                }
        }
    }

    /** Writes a command given in hex: 0 when written, -1 when not. */
    public int write(String hex) {
        if (outputStream == null) {
            return -1;
        }
        try {
            // Example: FEFE0400000000 writes 7 bytes, the info request.
            outputStream.write(bytes(hex));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
