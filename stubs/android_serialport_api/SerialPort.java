package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the pad's native serial port, which opens the tty and sets its speed in C on a
 * phone. Here it only opens the device file for reading and writing with plain Java streams.
 */
public class SerialPort {
    private final FileInputStream in;
    private final FileOutputStream out;

    /**
     * Baudrate and flags go unused; the library applies both.
     */
    public SerialPort(File device, int baudrate, int flags) throws IOException {
        in = new FileInputStream(device);
        out = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() throws IOException {
        in.close();
        out.close();
    }
}
