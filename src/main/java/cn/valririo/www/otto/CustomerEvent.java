package cn.valririo.www.otto;

/** The sale's customer changed: 1/9 removed, 7 chosen, 15 discount changed. */
public class CustomerEvent {
    private int type;

    public CustomerEvent() {
    }

    public CustomerEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
