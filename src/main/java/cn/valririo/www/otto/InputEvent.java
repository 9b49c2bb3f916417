package cn.valririo.www.otto;

/**
 * Input from a device: type 0 a scanned code (from a scanner that types like a keyboard), type 1
 * an IC card's number, type 9 a code from the serial input, with an optional extra (e.g. a phone number).
 */
public class InputEvent {
    private final int type;
    private final String data;
    private String extra;

    public InputEvent(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
