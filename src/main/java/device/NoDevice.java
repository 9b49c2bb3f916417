package device;

/** The device in use when no scanning device (scanner, RFID reader) is attached. */
public class NoDevice {
}
