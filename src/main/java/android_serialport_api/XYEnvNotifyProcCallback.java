package android_serialport_api;

/**
 * The links pass BluetoothProfile states, so 2 is STATE_CONNECTED and 0 is STATE_DISCONNECTED.
 */
public interface XYEnvNotifyProcCallback {
    /** state: 2 when the link is up, 0 when it goes down */
    void onEnvNotify(int state);
}
