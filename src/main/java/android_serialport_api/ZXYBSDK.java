/*
 * Exposes one static facade over three connection singletons (BleLink for Bluetooth LE, UsbLink
 * for USB, SerialLink for a serial port), chosen by the shared connectType field. XYInit must run
 * first: it sets connectType and fills each link's context, system manager, adapter or executor,
 * which the open, region and callback methods rely on. Later calls switch on connectType, with 0
 * routed to Bluetooth, 2 to USB and every other value to serial. Callback registration falls
 * through, so Bluetooth mode also registers on the USB and serial links. XYClose always releases
 * the serial port whatever the mode.
 */
package android_serialport_api;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zxyb.zxybbaselib.BleLink;
import com.zxyb.zxybbaselib.ResumePoints;
import com.zxyb.zxybbaselib.SerialLink;
import com.zxyb.zxybbaselib.UsbLink;
import com.zxyb.zxybbaselib.ble.listener.XYScanDeviceCallback;
import com.zxyb.zxybbaselib.ble.listener.XYStoragePageCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ZXYBSDK {

    /**
     * Selects the active link: 0 Bluetooth, 1 serial, 2 USB, as set by XYInit. It is 0 until
     * XYInit sets another value, so calls made earlier route to Bluetooth.
     */
    public static int connectType;

    /**
     * Starts a paged download from the Bluetooth link and returns 0 only when current < total,
     * total > 0 and requestPage(current) succeeds, otherwise -1. For example total 5 with current
     * 5 returns -1 and leaves the link state untouched. The frame counter is reset and loading set
     * to 1 before the request. A positive response is stored as the resume point; 0 or less keeps
     * the previous one.
     */
    public static int LoadStoragePages(int total, int current, int response) {
        int re = -1;
        BleLink ble = BleLink.get();
        if (current < total && total > 0) {
            ble.pageCount = total;
            ble.frameCount = 0;
            ble.loading = 1;
            if (ble.requestPage(current)) {
                re = 0;
                if (response > 0) {
                    Log.e("断点续传", "开始:" + response);
                    ble.resumePoint = response;
                }
            }
            return re;
        }
        return re;
    }

    /**
     * Shuts down the active link and always returns 0. Bluetooth mode stops scanning, sets state
     * 4, closes the GATT connection, clears the device info and also closes USB. Type 1 does
     * nothing in the switch.
     */
    public static int XYClose() {
        switch (connectType) {
            case 0:
                BleLink ble = BleLink.get();
                ble.stopScan();
                ble.state = 4;
                ble.closeGatt();
                ble.info = null;
                UsbLink.get().close();
                break;
            case 2:
                UsbLink.get().close();
                break;
        }
        // the serial port is always released, whatever the connection type
        SerialLink serial = SerialLink.get();
        Log.e("close", "close: ");
        try {
            // Clearing reading before the streams close lets the reader task's loop stop instead
            // of reading from a closed stream.
            serial.reading = false;
            if (serial.outputStream != null) {
                serial.outputStream.close();
                Log.e("close", "close:mOutputStream ");
                serial.outputStream = null;
            }
            if (serial.inputStream != null) {
                serial.inputStream.close();
                Log.e("close", "close:mInputStream ");
                serial.inputStream = null;
            }
            // The inner try means a failure closing the port itself still reaches the line that
            // nulls the field.
            if (serial.serialPort != null) {
                try {
                    Log.e("close", "close:mSerialPort 1111111 ");
                    serial.serialPort.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("close", "close:mSerialPort22222222 ");
                }
                Log.e("close", "close:mSerialPort ");
                serial.serialPort = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("close", "close:Exception ");
        }
        return 0;
    }

    /**
     * Type 1 and any unknown type fall through to the serial link's info.
     */
    public static ZXYBDeviceInfo XYGetDeviceInfo() {
        switch (connectType) {
            case 0:
                return BleLink.get().info;
            case 2:
                return UsbLink.get().info;
        }
        return SerialLink.get().info;
    }

    /**
     * Returns 1 on success and -1 for type 1 or an unknown type. Bluetooth mode returns 0 when the
     * context, BluetoothManager or adapter is missing. An unknown type leaves connectType
     * unchanged.
     */
    public static int XYInit(Context context, int type) {
        int re = 1;
        switch (type) {
            case 0:
                re = 0;
                connectType = 0;
                // Initializes the Bluetooth adapter and switches Bluetooth on if it is disabled.
                if (context == null) return re;
                BleLink ble = BleLink.get();
                ble.context = context;
                if (ble.manager == null) {
                    ble.manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (ble.manager == null) return re;
                }
                ble.adapter = ble.manager.getAdapter();
                if (ble.adapter == null) return re;
                if (!ble.adapter.isEnabled()) ble.adapter.enable();
                // The work region starts as an empty rectangle until XYSetWorkRegion stores one.
                ble.workRegion = new RectF(0, 0, 0, 0);
                return 1;
            case 1:
                //TODO 串口通讯
                connectType = 1;
                re = -1;
                break;
            // USB mode registers the receiver and builds a new executor on every call; there is no
            // null check on context here.
            case 2:
                connectType = 2;
                UsbLink usb = UsbLink.get();
                usb.context = context;
                usb.manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                IntentFilter filter = new IntentFilter();
                // The same action string is used for the PendingIntent in XYOpenUsb, so permission
                // results come back to this receiver.
                filter.addAction("ZXYB.USB.PERMISSION");
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                context.registerReceiver(usb.receiver, filter);
                // A fixed pool of two threads with an unbounded queue, so extra tasks wait rather
                // than being rejected.
                usb.executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                re = 1;
                break;
            default:
                re = -1;
                break;
        }
        return re;
    }

    /**
     * Returns -1 without an adapter or with an empty address, -4 when Bluetooth is disabled, and 0
     * once the connection request is issued; the outcome arrives later through gattCallback. Any
     * running scan is stopped first, even when the call then fails.
     */
    public static int XYOpenBle(String address) {
        BleLink ble = BleLink.get();
        ble.stopScan();
        if (ble.adapter == null) return -1;
        if (TextUtils.isEmpty(address)) return -1;
        if (ble.adapter == null || !ble.adapter.isEnabled())
            return -4;
        // Marks the state and drops any earlier GATT connection before the new one is made.
        ble.state = -1;
        ble.closeGatt();
        BluetoothDevice device = ble.adapter.getRemoteDevice(address);
        if (device == null) return -1;
        //直接连接 设备
        ble.gatt = device.connectGatt(ble.context, false, ble.gattCallback);
        return 0;
    }

    /**
     * Port 1 maps to ttyS1 and any other number to ttyS2, opened at 115200 baud. Returns -2 when
     * opening or the first writes throw IOException, else 0. zxData is stored before the port
     * opens.
     */
    public static int XYOpenSeralPort(int portNumber, boolean zxData) {
        String port = "";
        switch (portNumber) {
            case 1:
                port = "/dev/ttyS1";
                break;
            default:
                port = "/dev/ttyS2";
                break;
        }
        SerialLink.get().zxData = zxData;
        try {
            SerialLink.get().serialPort = new SerialPort(new File(port), 115200, 0);
            SerialLink.get().outputStream = SerialLink.get().serialPort.getOutputStream();
            SerialLink.get().inputStream = SerialLink.get().serialPort.getInputStream();

            // reading must be true before the reader task starts, or its loop would end straight
            // away.
            SerialLink.get().reading = true;
            SerialLink.get().executor.execute(SerialLink.get().reader);
            Log.e("test", "writeSerialData: start");
            // These writes come after the reader task starts so that the device's replies are
            // read. XYsetWorkState sends the same first command when resuming.
            SerialLink.get().write("FEFE7600000000");
            SerialLink.get().write("FEFE0400000000");
            Log.e("test", "writeSerialData: write");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("test", "writeSerialData: printStackTrace");
            return -2;
        }
        return 0;
    }

    /**
     * Scans attached devices for the vendor and product IDs tied to deviceType 4, 5 or 6. It
     * returns -1 when there is no UsbManager or no device matches. It returns 0 when a match is
     * either opened at once or sent a permission request. The switch runs inside the loop, so an
     * unsupported deviceType throws IllegalStateException only when at least one device is
     * attached.
     */
    public static int XYOpenUsb(int deviceType, boolean zxData) {
        int re = -1;
        UsbLink usb = UsbLink.get();
        if (usb.manager == null) return re;
        HashMap<String, UsbDevice> deviceList = usb.manager.getDeviceList();
        int vendorId = 0, productId = 0;
        Log.e("ZXYBUsbManager", "XYOpen: " + deviceList.size());
        Iterator<String> deviceIterator = deviceList.keySet().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceList.get(deviceIterator.next());
            switch (deviceType) {
                case 4:
                    vendorId = 12267;
                    productId = 6184;
                    break;
                case 5:
                    vendorId = 12267;
                    productId = 6188;
                    break;
                case 6:
                    vendorId = 10473;
                    productId = 6190;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + deviceType);
            }
            // The first matching device wins; the break ends the search.
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                usb.device = device;
                if (usb.manager.hasPermission(usb.device)) {
                    usb.log("grand", "hasPermission");
                    usb.open();
                    re = 0;
                } else {
                    // 0 is returned before permission is granted; the link opens later through the
                    // receiver registered in XYInit.
                    re = 0;
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(usb.context, 0, new Intent("ZXYB.USB.PERMISSION"), 0);
                    usb.manager.requestPermission(usb.device, pendingIntent);
                }
                break;
            }
        }
        return re;
    }

    /**
     * Always writes through the Bluetooth link, whatever connectType is.
     */
    public static void XYQueryStorege() {
        //查询 已有存储
        BleLink.get().write("FEFE7800000000");
    }

    /**
     * Stores the region on the active link and returns it. When ratio is set, the same stored
     * RectF is narrowed to the device's aspect ratio. left == right or top == bottom passes the
     * checks.
     */
    public static RectF XYSetWorkRegion(int left, int top, int right, int bottom, boolean ratio) {
        Log.e("test", "XYSetWorkRegion: :" + connectType);
        switch (connectType) {
            case 0: {
                //修正 数据 并保存手写区域信息
                BleLink ble = BleLink.get();
                if (left > right) {
                    throw new IllegalArgumentException("must left < right  ");
                }
                if (top > bottom) {
                    throw new IllegalArgumentException("must bottom < top  ");
                }
                RectF rectF = new RectF(left, top, right, bottom);
                ble.workRegion = rectF;
                if (ratio) {
                    // fit the device's aspect ratio, centred in the region
                    float width = right - left;
                    float height = bottom - top;
                    float aspect = ble.width / ble.height;
                    // A region wider than the device keeps its height and is centred horizontally;
                    // otherwise it keeps its width and is centred vertically. Example: region
                    // (0,0,200,100) with a 100x100 device gives aspect 1. Since 200/100 > 1,
                    // fitted = 100, left = 0 + (200-100)/2 = 50 and right = 150, giving
                    // (50,0,150,100).
                    if (width / height > aspect) {
                        float fitted = height * aspect;
                        rectF.right = (rectF.left = left + (width - fitted) / 2.0F) + fitted;
                    } else {
                        float fitted = width / aspect;
                        rectF.bottom = (rectF.top = top + (height - fitted) / 2.0F) + fitted;
                    }
                }
                return rectF;
            }
            // Same checks and fitting as the Bluetooth case, using the USB link's size.
            case 2: {
                UsbLink usb = UsbLink.get();
                if (left > right) {
                    throw new IllegalArgumentException("left must left < right ");
                }
                if (top > bottom) {
                    throw new IllegalArgumentException("top must top < bottom ");
                }
                RectF rectF = new RectF(left, top, right, bottom);
                usb.workRegion = rectF;
                if (ratio) {
                    float width = right - left;
                    float height = bottom - top;
                    float aspect = usb.width / usb.height;
                    if (width / height > aspect) {
                        float fitted = height * aspect;
                        rectF.right = (rectF.left = left + (width - fitted) / 2.0F) + fitted;
                    } else {
                        float fitted = width / aspect;
                        rectF.bottom = (rectF.top = top + (height - fitted) / 2.0F) + fitted;
                    }
                }
                return rectF;
            }
            // Serial mode, and type 1, use the serial link's size.
            default: {
                SerialLink serial = SerialLink.get();
                if (left > right) {
                    throw new IllegalArgumentException("left must left < right ");
                }
                if (top > bottom) {
                    throw new IllegalArgumentException("top must top < bottom ");
                }
                RectF rectF = new RectF(left, top, right, bottom);
                serial.workRegion = rectF;
                if (ratio) {
                    float width = right - left;
                    float height = bottom - top;
                    float aspect = serial.width / serial.height;
                    if (width / height > aspect) {
                        float fitted = height * aspect;
                        rectF.right = (rectF.left = left + (width - fitted) / 2.0F) + fitted;
                    } else {
                        float fitted = width / aspect;
                        rectF.bottom = (rectF.top = top + (height - fitted) / 2.0F) + fitted;
                    }
                }
                return rectF;
            }
        }
    }

    /**
     * Always talks to the serial link, whatever connectType is. Pausing sets stopped only when the
     * write returns 0. Resuming sends the start command, writes the second command only while no
     * serial number is known, then posts ResumePoints on the main thread after 10 ms.
     */
    public static void XYsetWorkState(boolean onPen) {
        if (!onPen) {
            if (SerialLink.get().write("FEFE7500000000") == 0) {
                SerialLink.get().stopped = true;
            }
        } else {
            SerialLink.get().write("FEFE7600000000");
            if (SerialLink.get().info == null || SerialLink.get().info.serialnum == null)
                SerialLink.get().write("FEFE0400000000");
            new Handler(Looper.getMainLooper()).postDelayed(new ResumePoints(), 10);
        }
    }

    /**
     * A null callback is ignored.
     */
    public static void removeScanCallBack(XYScanDeviceCallback xyScanDeviceCallback) {
        if (xyScanDeviceCallback != null) {
            BleLink.get().scanCallbacks.remove(xyScanDeviceCallback);
        }
    }

    /**
     * Falls through like setXYEnvCallBack. Type 0 removes from all three links, type 2 from USB
     * and serial, and any other type from serial only.
     */
    public static void removeXYEnvNotifyProcCallback(XYEnvNotifyProcCallback xyEnvNotifyProcCallback) {
        switch (connectType) {
            case 0:
                if (xyEnvNotifyProcCallback != null) {
                    BleLink.get().envCallbacks.remove(xyEnvNotifyProcCallback);
                }
                // fall through
            case 2:
                if (xyEnvNotifyProcCallback != null) {
                    UsbLink.get().envCallbacks.remove(xyEnvNotifyProcCallback);
                }
                // fall through
            case 1:
            default:
                if (xyEnvNotifyProcCallback != null) {
                    SerialLink.get().envCallbacks.remove(xyEnvNotifyProcCallback);
                }
        }
    }

    /**
     * Does nothing unless XYInit set a context and the device supports Bluetooth LE. Any running
     * scan is stopped before a new one starts.
     */
    public static void scanBluetool() {
        BleLink ble = BleLink.get();
        //有 蓝牙 模块 不支持 蓝牙 4.0
        if (ble.context != null && ble.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ble.stopScan();
            ble.scanning = true;
            ble.adapter.startLeScan(ble.scanCallback);
            //扫描 回调
            Iterator iter = ble.scanCallbacks.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                ble.scanCallbacks.get(key).onStartScan();
            }
        }
    }

    /**
     * null clears every listener. The map is keyed by the callback itself, so registering the same
     * one twice keeps one entry.
     */
    public static void setScanCallBack(XYScanDeviceCallback xyScanDeviceCallback) {
        BleLink ble = BleLink.get();
        if (xyScanDeviceCallback == null) {
            ble.scanCallbacks.clear();
        } else if (!ble.scanCallbacks.containsKey(xyScanDeviceCallback)) {
            ble.scanCallbacks.put(xyScanDeviceCallback, xyScanDeviceCallback);
        }
    }

    /**
     * Holds one callback; each call replaces the last, and null removes it.
     */
    public static void setStoragePageCallback(XYStoragePageCallback xyStoragePageCallback) {
        BleLink.get().storagePageCallback = xyStoragePageCallback;
    }

    /**
     * Bluetooth mode sets the callback on the Bluetooth and USB links, USB mode on USB only; the
     * serial link always gets it.
     */
    public static void setXYDataCallBack(XYDataAvailableCallback xyDataAvailableCallback) {
        switch (connectType) {
            case 0:
                BleLink.get().dataCallback = xyDataAvailableCallback;
                UsbLink.get().dataCallback = xyDataAvailableCallback;
                break;
            case 2:
                UsbLink.get().dataCallback = xyDataAvailableCallback;
                break;
        }
        SerialLink.get().dataCallback = xyDataAvailableCallback;
    }

    /**
     * Falls through, so type 0 registers on all three links, type 2 on USB and serial, and others
     * on serial. null clears each reached list.
     */
    public static void setXYEnvCallBack(XYEnvNotifyProcCallback xyEnvNotifyProcCallback) {
        switch (connectType) {
            case 0: {
                BleLink ble = BleLink.get();
                if (xyEnvNotifyProcCallback == null) {
                    ble.envCallbacks.clear();
                } else if (!ble.envCallbacks.containsKey(xyEnvNotifyProcCallback)) {
                    ble.envCallbacks.put(xyEnvNotifyProcCallback, xyEnvNotifyProcCallback);
                }
            }
            // fall through
            case 2: {
                UsbLink usb = UsbLink.get();
                if (xyEnvNotifyProcCallback == null) {
                    usb.envCallbacks.clear();
                } else if (!usb.envCallbacks.containsKey(xyEnvNotifyProcCallback)) {
                    usb.envCallbacks.put(xyEnvNotifyProcCallback, xyEnvNotifyProcCallback);
                }
            }
            // fall through
            case 1:
            default: {
                SerialLink serial = SerialLink.get();
                if (xyEnvNotifyProcCallback == null) {
                    serial.envCallbacks.clear();
                } else if (!serial.envCallbacks.containsKey(xyEnvNotifyProcCallback)) {
                    serial.envCallbacks.put(xyEnvNotifyProcCallback, xyEnvNotifyProcCallback);
                    Log.e("test", "setXyEnvNotifyProcCallback: +1");
                }
            }
        }
    }

    /**
     * Only stops when the Bluetooth link reports that a scan is running.
     */
    public static void stopScan() {
        if (BleLink.get().scanning) {
            BleLink.get().stopScan();
        }
    }
}
