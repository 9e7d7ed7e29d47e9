package com.zxyb.zxybbaselib;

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
public class f extends PadLink {
    static f x;

    public UsbManager b;
    public Context c;
    public UsbDevice d;
    /** the open connection, null when none is open, and its request on the IN endpoint */
    volatile UsbDeviceConnection e;
    UsbRequest j;
    /** the endpoint that commands are written to */
    UsbEndpoint g;
    public ThreadPoolExecutor h;
    /** the pad's height and width, from its 76 answer */
    public float p, q;
    /** the work region */
    public RectF r;
    public ZXYBDeviceInfo t;
    public XYDataAvailableCallback v;
    public final HashMap<XYEnvNotifyProcCallback, XYEnvNotifyProcCallback> w = new HashMap<>();

    public final BroadcastReceiver i = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ZXYB.USB.PERMISSION".equals(intent.getAction())) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    b();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())
                    && d != null && d.equals(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) {
                a();
            }
        }
    };

    public static synchronized f c() {
        if (x == null) {
            x = new f();
        }
        return x;
    }

    @Override
    void onFrame(byte[] fr) {
        switch (command(fr)) {
            case 0x76:
                q = x(fr);
                p = y(fr);
                break;
            case 0x04:
                t = deviceInfo(fr);
                break;
            case 0x01:
            case 0x02:
                sendPoint(v, fr, r, q, p);
        }
    }

    /** Opens device d, reads its IN endpoint on h and asks the pad for its size and info. */
    public void b() {
        UsbDeviceConnection conn = b.openDevice(d);
        UsbInterface intf = d.getInterface(0);
        conn.claimInterface(intf, true);
        UsbRequest in = new UsbRequest();
        for (int k = 0; k < intf.getEndpointCount(); k++) {
            UsbEndpoint ep = intf.getEndpoint(k);
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                in.initialize(conn, ep);
            } else {
                g = ep;
            }
        }
        e = conn;
        j = in;
        h.execute(() -> {
            ByteBuffer fr = ByteBuffer.allocate(7);
            while (e == conn && in.queue(fr) && conn.requestWait() == in) {
                onFrame(fr.array());
                fr.clear();
            }
        });
        notifyState(w, 2);
        a("FEFE7600000000");
        a("FEFE0400000000");
    }

    /** Stops reading and closes the open device; nothing when none is open. */
    public void a() {
        UsbDeviceConnection conn = e;
        if (conn != null) {
            e = null;
            j.close();
            conn.close();
            notifyState(w, 0);
        }
    }

    /** Writes a command given in hex to the pad. */
    void a(String hex) {
        byte[] cmd = bytes(hex);
        e.bulkTransfer(g, cmd, cmd.length, 1000);
    }

    public void a(String tag, String msg) {
        Log.i(tag, msg);
    }
}
