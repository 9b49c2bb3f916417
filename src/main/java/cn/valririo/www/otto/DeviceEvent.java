/*
 * Carries one device's state on the bus as a mutable bean filled through setters. Equality and
 * hash look only at device and index, so events for the same device slot match in sets and maps
 * whatever their type, name or message.
 */
package cn.valririo.www.otto;

/** The state (type) of a device: 0 a printer, 5 the network. Two events of one device and index are equal. */
public class DeviceEvent {
    private int device;
    private String deviceName;
    private int type;
    private int index;
    private String msg;
    private String showName;

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceEvent)) {
            return false;
        }
        DeviceEvent other = (DeviceEvent) o;
        // Type, names and message are left out, so a newer state of one device slot equals the
        // older one; e.g. device 0, index 1, type 2 equals device 0, index 1, type 3.
        return device == other.device && index == other.index;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal events always hash alike; e.g. device 0,
        // index 1 gives 1, while device 1, index 0 gives 31.
        return device * 31 + index;
    }
}
