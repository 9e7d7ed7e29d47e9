package com.zxyb.zxybbaselib;

import android.graphics.RectF;

import android_serialport_api.XYDataAvailableCallback;
import android_serialport_api.XYEnvNotifyProcCallback;
import android_serialport_api.ZXYBDeviceInfo;

import java.util.Map;

/** What the three links share: the pad's 7-byte frames, FE FE, a command byte and four data bytes. */
public abstract class PadLink {

    /**
     * Gets one 7-byte frame. SerialLink reuses the array, so copy it to keep it.
     */
    abstract void onFrame(byte[] fr);

    /** The frame's command byte, or -1 when it is no frame. */
    static int command(byte[] fr) {
        // Only the two FE bytes are checked. Masking with 0xFF keeps the command in 0..255.
        return fr[0] == (byte) 0xFE && fr[1] == (byte) 0xFE ? fr[2] & 0xFF : -1;
    }

    /** The four data bytes, unsigned big-endian. */
    static long data(byte[] fr) {
        // The first byte is widened to long before its shift so that values of 0x80 and up stay
        // positive. FF FF FF FF gives 4294967295.
        return (fr[3] & 0xFFL) << 24 | (fr[4] & 0xFF) << 16 | (fr[5] & 0xFF) << 8 | fr[6] & 0xFF;
    }

    /** The first two data bytes: x, or the pad's width. */
    static int x(byte[] fr) {
        // Data 0x01F40190 gives x 500 and y 400.
        return (int) (data(fr) >>> 16);
    }

    /** The last two data bytes: y, or the pad's height. */
    static int y(byte[] fr) {
        return (int) (data(fr) & 0xFFFF);
    }

    static byte[] bytes(String hex) {
        // Two hex digits per byte, in either case. An odd last digit is ignored.
        byte[] out = new byte[hex.length() / 2];
        for (int k = 0; k < out.length; k++) {
            out[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        }
        return out;
    }

    /** The device info in a 04 answer. */
    static ZXYBDeviceInfo deviceInfo(byte[] fr) {
        ZXYBDeviceInfo info = new ZXYBDeviceInfo();
        // Data bytes 00 12 AB 34 give "0012AB34".
        info.serialnum = String.format("%08X", data(fr));
        return info;
    }

    /** Hands a pen frame on: mapped into region r when it is set and not empty, else in units of the w by h pad. */
    static void sendPoint(XYDataAvailableCallback cb, byte[] fr, RectF r, float w, float h) {
        float px = x(fr), py = y(fr);
        // Scales pad units into the region: with pad width 1000, region left 100 and region width
        // 500, x 400 gives 300.
        if (r != null && !r.isEmpty()) {
            px = r.left + px * r.width() / w;
            py = r.top + py * r.height() / h;
        }
        if (cb != null) {
            // fr[2] is the command, so only 0x01 means pen down.
            cb.onDataAvailable(px, py, fr[2] == 1);
        }
    }

    static void notifyState(Map<?, XYEnvNotifyProcCallback> cbs, int state) {
        for (XYEnvNotifyProcCallback cb : cbs.values()) {
            cb.onEnvNotify(state);
        }
    }
}
