package cn.valririo.www.otto;

/** Posted when the hung orders change; the main screen hands it to its cart panel. */
public class HangEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
