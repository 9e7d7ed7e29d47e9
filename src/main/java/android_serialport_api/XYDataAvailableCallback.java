/*
 * Receives each pen point with its pen-down flag.
 */
package android_serialport_api;

public interface XYDataAvailableCallback {
    void onDataAvailable(float x, float y, boolean penDown);
}
