/*
 * Stands in for the serial port library (android_serialport_api, which opens a tty device
 * natively at a baud rate). This machine has no card reader on a serial line: a regular file at
 * the device's path stands for the line, its bytes are what the reader sent and what is written
 * goes to its end; any other path (a real tty, nothing) cannot be opened, as a missing port.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final FileInputStream input;
    private final FileOutputStream output;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.isFile()) {
            throw new IOException("no serial line at " + device);
        }
        input = new FileInputStream(device);
        output = new FileOutputStream(device, true);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        try {
            input.close();
            output.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
