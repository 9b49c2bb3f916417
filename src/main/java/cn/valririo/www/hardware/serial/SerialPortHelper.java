package cn.valririo.www.hardware.serial;

import java.io.File;
import java.io.IOException;

import android_serialport_api.SerialPort;

/** Opens a serial port (a card reader's line) by its device name. */
public class SerialPortHelper {

    public SerialPort open(String name, int baudRate) throws IOException {
        return new SerialPort(new File(name), baudRate, 0);
    }
}
