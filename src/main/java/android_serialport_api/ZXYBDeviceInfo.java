package android_serialport_api;

/** What the pad tells of itself. */
public class ZXYBDeviceInfo {
    public String serialnum;
}
