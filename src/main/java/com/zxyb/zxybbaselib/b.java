package com.zxyb.zxybbaselib;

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
public class b extends PadLink {
    static b x;

    public SerialPort a_4;
    public OutputStream b_3;
    public InputStream c;
    /** the pad's height and width, from its 76 answer */
    public float i, j;
    /** the work region */
    public RectF k;
    /** true while the port is read */
    public volatile boolean m;
    public ZXYBDeviceInfo o;
    /** true while writing is stopped: no point is handed on */
    public volatile boolean p;
    /** true: points in pad units */
    public boolean q;
    public final ExecutorService r = Executors.newCachedThreadPool();
    public XYDataAvailableCallback t;
    public final HashMap<XYEnvNotifyProcCallback, XYEnvNotifyProcCallback> u = new HashMap<>();

    /** Reads frames from the port while m is set. */
    public final Runnable s = () -> {
        notifyState(u, 2);
        byte[] fr = new byte[7];
        try {
            DataInputStream in = new DataInputStream(c);
            while (m) {
                in.readFully(fr);
                onFrame(fr);
            }
        } catch (IOException ignored) {
        }
        notifyState(u, 0);
    };

    public static synchronized b a() {
        if (x == null) {
            x = new b();
        }
        return x;
    }

    @Override
    void onFrame(byte[] fr) {
        switch (command(fr)) {
            case 0x76:
                j = x(fr);
                i = y(fr);
                break;
            case 0x04:
                o = deviceInfo(fr);
                break;
            case 0x01:
            case 0x02:
                if (!p) {
                    sendPoint(t, fr, q ? null : k, j, i);
                }
        }
    }

    /** Writes a command given in hex: 0 when written, -1 when not. */
    public int b(String hex) {
        if (b_3 == null) {
            return -1;
        }
        try {
            b_3.write(bytes(hex));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
