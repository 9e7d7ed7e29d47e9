/*
 * Drives the SDK through its three links, BLE (type 0), serial (type 1) and USB (type 2), with
 * Robolectric shadows playing the pad. Each test picks a link with XYInit and registers callbacks
 * that turn every point and state change into text in got. It then opens the link, feeds it 7-byte
 * frames built by fr, and checks both what the app received and the command frames the SDK wrote.
 * The links live in static singletons, which reset clears before every test.
 */
package com.zxyb.zxybbaselib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import android_serialport_api.SerialPort;
import android_serialport_api.ZXYBSDK;

import com.zxyb.zxybbaselib.ble.listener.XYScanDeviceCallback;
import com.zxyb.zxybbaselib.ble.listener.XYStoragePageCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZXYBSDKTest {
    /**
     * Bluetooth address of the simulated pad; pad() hooks connections to this device, and
     * PadExample reuses it.
     */
    static final String ADDRESS = "00:11:22:33:AA:BB";
    final Context cx = RuntimeEnvironment.getApplication();
    /** what the SDK hands the app, as text */
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();

    /**
     * The links are static singletons, so without this a test would inherit the previous test's
     * link, gatt, size and device info.
     */
    @Before
    public void reset() {
        SerialLink.instance = null;
        BleLink.instance = null;
        UsbLink.instance = null;
    }

    /**
     * Frame layout is two 0xFE bytes, the command, then data as four big-endian bytes; e.g. fr(1,
     * 100 << 16 | 50) gives FE FE 01 00 64 00 32, i.e. x=100 in the high half and y=50 in the low
     * half.
     */
    static byte[] fr(int cmd, long data) {
        return new byte[]{(byte) 0xFE, (byte) 0xFE, (byte) cmd, (byte) (data >> 24), (byte) (data >> 16), (byte) (data >> 8), (byte) data};
    }

    /**
     * Picks the link type and records each point as "x,y down|up" and each state as "state n" in
     * got, in arrival order.
     */
    void listen(int type) {
        ZXYBSDK.XYInit(cx, type);
        ZXYBSDK.setXYDataCallBack((x, y, down) -> got.add(x + "," + y + (down ? " down" : " up")));
        ZXYBSDK.setXYEnvCallBack(state -> got.add("state " + state));
    }

    /**
     * Serial and USB report from another thread, so this waits up to five seconds; on timeout it
     * returns null and the caller's assertEquals fails instead of hanging.
     */
    String next() throws InterruptedException {
        return got.poll(5, TimeUnit.SECONDS);
    }

    /** The pad on the BLE link: a notifying and a writable characteristic. Returns the notifying one. */
    static BluetoothGattCharacteristic pad() {
        // The UUIDs are random, so the test passes only if the SDK locates the characteristics
        // without fixed UUIDs; notify() uses whatever it stored in commandCharacteristic.
        BluetoothGattService svc = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // 0x2902 is the standard Client Characteristic Configuration descriptor; openBle checks
        // that the SDK writes the enable-notification value into it.
        in.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        svc.addCharacteristic(in);
        svc.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        // The interceptor runs when a GATT connection to this device is made, so the service is
        // discoverable and notifications are allowed only once XYOpenBle has connected.
        shadowOf(BleLink.get().adapter.getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(svc);
            shadowOf(g).allowCharacteristicNotification(in);
        });
        return in;
    }

    /**
     * Must run before any notify(), since it creates the gatt and lets the SDK find its
     * characteristics and enable notifications.
     */
    BluetoothGatt openBle() {
        listen(0);
        BluetoothGattCharacteristic in = pad();
        assertEquals(0, ZXYBSDK.XYOpenBle(ADDRESS));
        BluetoothGatt gatt = BleLink.get().gatt;
        // Reports the connection to the SDK's callback; this is what produces "state 2".
        shadowOf(gatt).notifyConnection(ADDRESS);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, in.getDescriptors().get(0).getValue());
        return gatt;
    }

    /**
     * Calls the SDK's GATT callback directly on the test thread, so each frame is decoded before
     * this returns and results can be asserted straight after.
     */
    static void notify(BluetoothGatt gatt, byte[]... frames) {
        for (byte[] frame : frames) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, BleLink.get().commandCharacteristic, frame);
        }
    }

    @Test
    public void initPicksTheLink() {
        // Without a context the SDK reports 0; with one it reports 1.
        assertEquals(0, ZXYBSDK.XYInit(null, 0));
        assertEquals(1, ZXYBSDK.XYInit(cx, 0));
        shadowOf(BleLink.get().adapter).setEnabled(false);
        ZXYBSDK.XYInit(cx, 0);
        // Initialising the BLE link with the adapter off turns the adapter on.
        assertTrue(BleLink.get().adapter.isEnabled());
        assertEquals(1, ZXYBSDK.XYInit(cx, 2));
    }

    @Test
    public void scanHandsDevicesToTheCallbacks() {
        ZXYBSDK.XYInit(cx, 0);
        // The scan only runs when the package manager reports BLE support.
        shadowOf(cx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        XYScanDeviceCallback cb = new XYScanDeviceCallback() {
            public void onStartScan() {
                got.add("start");
            }

            public void onScanDevice(BluetoothDevice device, int rssi) {
                got.add(device.getAddress() + " " + rssi);
            }
        };
        ZXYBSDK.setScanCallBack(cb);
        ZXYBSDK.scanBluetool();
        shadowOf(BleLink.get().adapter).getSingleLeScanCallback().onLeScan(BleLink.get().adapter.getRemoteDevice(ADDRESS), -40, new byte[0]);
        ZXYBSDK.stopScan();
        // stopScan unregisters the LE scan callback from the adapter.
        assertTrue(shadowOf(BleLink.get().adapter).getLeScanCallbacks().isEmpty());
        ZXYBSDK.removeScanCallBack(cb);
        // After removal this scan adds nothing, so got holds only the first scan's start and its
        // one device with rssi -40.
        ZXYBSDK.scanBluetool();
        assertEquals(Arrays.asList("start", ADDRESS + " -40"), new ArrayList<>(got));
    }

    @Test
    public void bleLinkDecodesFramesIntoTheRegionAndCloses() throws Exception {
        ZXYBSDK.XYInit(cx, 0);
        // An empty address is refused with -1, and a disabled adapter with -4, before any
        // connection is tried.
        assertEquals(-1, ZXYBSDK.XYOpenBle(""));
        shadowOf(BleLink.get().adapter).setEnabled(false);
        assertEquals(-4, ZXYBSDK.XYOpenBle(ADDRESS));
        shadowOf(BleLink.get().adapter).setEnabled(true);
        BluetoothGatt gatt = openBle();
        // On connecting, the SDK's last write is the serial request fr(4, 0).
        assertArrayEquals(fr(4, 0), shadowOf(gatt).getLatestWrittenBytes());
        notify(gatt, fr(0x76, 1000 << 16 | 500), fr(4, 0x12AB34CDL), fr(1, 100 << 16 | 50));
        // Region trace: pad 1000 by 500 mapped to 10..110 by 20..70 turns 500,250 into
        // 10+500/1000*100 = 60 and 20+250/500*50 = 45.
        ZXYBSDK.XYSetWorkRegion(10, 20, 110, 70, false);
        notify(gatt, fr(2, 500 << 16 | 250));
        assertEquals("12AB34CD", ZXYBSDK.XYGetDeviceInfo().serialnum);
        ZXYBSDK.XYClose();
        // Closing clears the device info, closes the gatt and reports "state 0".
        assertNull(ZXYBSDK.XYGetDeviceInfo());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(Arrays.asList("state 2", "100.0,50.0 down", "60.0,45.0 up", "state 0"), new ArrayList<>(got));
    }

    @Test
    public void storedPagesAreCollectedFromTheResumePoint() {
        BluetoothGatt gatt = openBle();
        List<String> pages = new ArrayList<>();
        ZXYBSDK.setStoragePageCallback(new XYStoragePageCallback() {
            public void onStorageCount(int count) {
                pages.add("count " + count);
            }

            public void onStoragePage(int page, byte[] frames) {
                pages.add(page + ": " + Arrays.toString(frames));
            }
        });
        // The storage query is sent as fr(0x78, 0), and the pad's reply fr(0x78, 2) arrives as a
        // page count of 2.
        ZXYBSDK.XYQueryStorege();
        assertArrayEquals(fr(0x78, 0), shadowOf(gatt).getLatestWrittenBytes());
        notify(gatt, fr(0x78, 2));
        // These two argument sets are refused with -1; only LoadStoragePages(2, 0, 1) starts
        // loading.
        assertEquals(-1, ZXYBSDK.LoadStoragePages(0, 0, 0));
        assertEquals(-1, ZXYBSDK.LoadStoragePages(2, 2, 0));
        // Loading starts by requesting page 0 with fr(0x79, 0).
        assertEquals(0, ZXYBSDK.LoadStoragePages(2, 0, 1));
        assertArrayEquals(fr(0x79, 0), shadowOf(gatt).getLatestWrittenBytes());
        // Of the two point frames sent for page 0, only the second, fr(1, 2), ends up in page 0;
        // the closing fr(0x79, 0) delivers it and makes the SDK request page 1.
        notify(gatt, fr(1, 1), fr(1, 2), fr(0x79, 0));
        assertArrayEquals(fr(0x79, 1), shadowOf(gatt).getLatestWrittenBytes());
        notify(gatt, fr(2, 3), fr(0x79, 1));
        // After the last page arrives, loading drops back to 0.
        assertEquals(0, BleLink.get().loading);
        assertEquals(Arrays.asList("count 2", "0: " + Arrays.toString(fr(1, 2)), "1: " + Arrays.toString(fr(2, 3))), pages);
        // Point frames received while pages load reach the page callback, not the data callback,
        // so got holds only the connection state.
        assertEquals("[state 2]", got.toString());
    }

    @Test
    public void usbLinkOpensOnPermissionReadsAndClosesOnDetach() throws Exception {
        listen(2);
        // With no USB device attached, opening fails with -1.
        assertEquals(-1, ZXYBSDK.XYOpenUsb(4, false));
        // Endpoint 0x81 has the direction bit set, so it is the bulk IN endpoint and 0x01 the bulk
        // OUT.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "pad", 3, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{in, new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration cfg = new UsbConfiguration(1, "c", 0, 0);
        cfg.setInterfaces(new UsbInterface[]{intf});
        UsbDevice pad = new UsbDevice.Builder("/dev/bus/usb/001/002", 12267, 6184, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[]{cfg}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            public String getSerial(String packageName) {
                return "1";
            }
        });
        UsbManager manager = cx.getSystemService(UsbManager.class);
        shadowOf(manager).addOrUpdateUsbDevice(pad, false);
        // Without permission the open still returns 0 but leaves the connection null, waiting for
        // the permission broadcast.
        assertEquals(0, ZXYBSDK.XYOpenUsb(4, false));
        assertNull(UsbLink.get().connection);
        shadowOf(manager).addOrUpdateUsbDevice(pad, true);
        // The SDK listens for this action; with permission now granted it opens the connection.
        cx.sendBroadcast(new Intent("ZXYB.USB.PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Runs the main looper so the broadcast reaches the SDK's receiver before the connection
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        byte[] sent = new byte[14];
        shadowOf(UsbLink.get().connection).readOutgoingData(sent);
        // The first 14 bytes written are two command frames; only the second, the serial request
        // fr(4, 0), is checked.
        assertArrayEquals(fr(4, 0), Arrays.copyOfRange(sent, 7, 14));
        assertEquals("state 2", next());
        // Size 200 by 100, then serial 7, then a down point at 20,10, which arrives unscaled
        // because no work region is set.
        shadowOf(UsbLink.get().connection).writeIncomingData(fr(0x76, 200 << 16 | 100));
        shadowOf(UsbLink.get().connection).writeIncomingData(fr(4, 7));
        shadowOf(UsbLink.get().connection).writeIncomingData(fr(1, 20 << 16 | 10));
        assertEquals("20.0,10.0 down", next());
        // The serial is shown as eight hex digits, so 7 becomes 00000007.
        assertEquals("00000007", ZXYBSDK.XYGetDeviceInfo().serialnum);
        // Detaching the device makes the SDK drop its connection once the looper runs the
        // receiver.
        cx.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, pad));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UsbLink.get().connection);
        UsbLink.get().close();
        // next() has already taken the earlier texts, so only the state reported by close remains.
        assertEquals("[state 0]", got.toString());
    }

    /** The pad behind the serial port: piped streams, or no port at all. */
    @Implements(SerialPort.class)
    public static class ShadowSerialPort {
        /**
         * The test writes pad frames into toSdk and reads the SDK's commands from fromSdk; a null
         * toSdk makes opening the port fail.
         */
        static PipedOutputStream toSdk;
        static PipedInputStream fromSdk;

        /**
         * Opening fails with FileNotFoundException when no pipe is set up, which XYOpenSeralPort
         * reports as -2.
         */
        @Implementation
        protected void __constructor__(File device, int baudrate, int flags) throws FileNotFoundException {
            if (toSdk == null) {
                throw new FileNotFoundException(device.getPath());
            }
        }

        @Implementation
        protected InputStream getInputStream() throws Exception {
            // Connects the SDK's input to the test's pad pipe, so each write on toSdk is read by
            // the SDK.
            return new PipedInputStream(toSdk);
        }

        @Implementation
        protected OutputStream getOutputStream() throws Exception {
            // Connects the SDK's output to fromSdk, where the test reads the command frames.
            return new PipedOutputStream(fromSdk);
        }

        @Implementation
        protected void close() {
        }
    }

    /**
     * The package must be instrumented, otherwise Robolectric cannot apply ShadowSerialPort to
     * SerialPort.
     */
    @Test
    @Config(shadows = ShadowSerialPort.class, instrumentedPackages = "android_serialport_api")
    public void serialLinkReadsFramesAndHoldsPointsWhileStopped() throws Exception {
        listen(1);
        ShadowSerialPort.toSdk = null;
        assertEquals(-2, ZXYBSDK.XYOpenSeralPort(1, false));
        PipedOutputStream pad = ShadowSerialPort.toSdk = new PipedOutputStream();
        DataInputStream sent = new DataInputStream(ShadowSerialPort.fromSdk = new PipedInputStream());
        // The port opens, the serial request is written, and "state 2" is reported.
        assertEquals(0, ZXYBSDK.XYOpenSeralPort(2, true));
        byte[] cmd = new byte[14];
        sent.readFully(cmd);
        assertArrayEquals(fr(4, 0), Arrays.copyOfRange(cmd, 7, 14));
        assertEquals("state 2", next());
        ZXYBSDK.XYSetWorkRegion(0, 0, 10, 10, false);
        pad.write(fr(0x76, 200 << 16 | 100));
        pad.write(fr(1, 20 << 16 | 10));
        // The size frame arrives after the region call, and the point still comes through as
        // 20.0,10.0.
        assertEquals("20.0,10.0 down", next());
        // While stopped, the down point fr(1, 1) is not handed to the app, but the serial frame
        // fr(4, 7) is still decoded into the device info.
        ZXYBSDK.XYsetWorkState(false);
        pad.write(fr(1, 1));
        pad.write(fr(4, 7));
        // Frames are read on another thread, so this waits until the serial frame has been decoded
        // before restarting.
        while (SerialLink.get().info == null) {
            Thread.sleep(5);
        }
        ZXYBSDK.XYsetWorkState(true);
        sent.readFully(cmd);
        // Restarting writes fr(0x75, 0) and then fr(0x76, 0), and nothing more is waiting in the
        // pipe.
        assertArrayEquals(fr(0x75, 0), Arrays.copyOf(cmd, 7));
        assertArrayEquals(fr(0x76, 0), Arrays.copyOfRange(cmd, 7, 14));
        assertEquals(0, sent.available());
        // Advances the main looper 10 ms so that anything the SDK posted there runs before the
        // next frame is written.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        pad.write(fr(2, 3));
        // fr(2, 3) carries x=0 and y=3; the point written while stopped did not arrive before it.
        assertEquals("0.0,3.0 up", next());
        ZXYBSDK.XYClose();
        // "state 0" is awaited only after both XYClose and closing the pad's end of the pipe.
        pad.close();
        assertEquals("state 0", next());
    }

    /**
     * Sets connectType directly to choose which link's width and height the region is fitted to,
     * without opening a link.
     */
    @Test
    public void workRegionIsFittedInsideTheRequestedOne() {
        ZXYBSDK.connectType = 0;
        BleLink.get().width = 1;
        BleLink.get().height = 1;
        // A 1:1 pad fitted into 400 by 200 becomes 200 by 200, centred across: left = 100 + (400 -
        // 200) / 2 = 200.
        assertEquals(new RectF(200, 0, 400, 200), ZXYBSDK.XYSetWorkRegion(100, 0, 500, 200, true));
        ZXYBSDK.connectType = 2;
        UsbLink.get().width = 2;
        UsbLink.get().height = 1;
        // A 2:1 pad fitted into 100 by 200 becomes 100 by 50, centred down: top = 100 + (200 - 50)
        // / 2 = 175.
        assertEquals(new RectF(0, 175, 100, 225), ZXYBSDK.XYSetWorkRegion(0, 100, 100, 300, true));
        // A left greater than right is rejected, as a top greater than bottom is below.
        assertThrows(IllegalArgumentException.class, () -> ZXYBSDK.XYSetWorkRegion(5, 0, 4, 1, false));
        ZXYBSDK.connectType = 1;
        SerialLink.get().width = 1;
        SerialLink.get().height = 1;
        // A 1:1 pad fitted into 30 by 10 becomes 10 by 10: left = 10 + (30 - 10) / 2 = 20.
        assertEquals(new RectF(20, 10, 30, 20), ZXYBSDK.XYSetWorkRegion(10, 10, 40, 20, true));
        assertThrows(IllegalArgumentException.class, () -> ZXYBSDK.XYSetWorkRegion(0, 5, 1, 4, false));
    }
}
