/*
 * Device info, where serialnum holds the info frame's four data bytes as eight hex digits.
 */
package android_serialport_api;

public class ZXYBDeviceInfo {
    public String serialnum;
}
