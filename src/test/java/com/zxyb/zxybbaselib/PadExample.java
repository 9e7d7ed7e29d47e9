/*
 * Runs the SDK over its BLE link in a Robolectric test and prints each point and state change the
 * SDK reports. pad() prepares the device and notifyConnection connects it. Frames for size, serial
 * and two points are then fed in, and the device info is read before the link is closed.
 */
package com.zxyb.zxybbaselib;

import static com.zxyb.zxybbaselib.ZXYBSDKTest.ADDRESS;
import static com.zxyb.zxybbaselib.ZXYBSDKTest.fr;
import static org.robolectric.Shadows.shadowOf;

import android_serialport_api.ZXYBSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app on the BLE link; the pad is played as in ZXYBSDKTest. Run: mvn test -Dtest=PadExample */
@RunWith(RobolectricTestRunner.class)
public class PadExample {
    @Test
    public void run() {
        ZXYBSDK.XYInit(RuntimeEnvironment.getApplication(), 0);
        ZXYBSDK.setXYDataCallBack((x, y, down) -> System.out.println("point " + x + ", " + y + (down ? " down" : " up")));
        ZXYBSDK.setXYEnvCallBack(state -> System.out.println("state " + state));
        ZXYBSDKTest.pad();
        ZXYBSDK.XYOpenBle(ADDRESS);
        shadowOf(BleLink.get().gatt).notifyConnection(ADDRESS);
        // The frames give the pad size 1000 by 500, serial 0x12AB34CD (printed as 12AB34CD), a
        // down point at 100,50 and an up point at 120,60; with no work region set, the points
        // print as given.
        ZXYBSDKTest.notify(BleLink.get().gatt, fr(0x76, 1000 << 16 | 500), fr(4, 0x12AB34CDL), fr(1, 100 << 16 | 50), fr(2, 120 << 16 | 60));
        System.out.println("device " + ZXYBSDK.XYGetDeviceInfo().serialnum);
        ZXYBSDK.XYClose();
    }
}
