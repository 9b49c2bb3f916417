package cn.valririo.www.otto;

/** A web order changed: its type says how. */
public class WebOrderEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
