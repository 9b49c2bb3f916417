/*
 * Stands in for the till's built-in reader module (the food-card reader, powered on while its
 * screen is open; its codes arrive as typed text). This machine has none: opening and closing
 * only mark it powered or not.
 */
package hardware.device;

public class HardwareDevice {
    private boolean opened;

    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }
}
