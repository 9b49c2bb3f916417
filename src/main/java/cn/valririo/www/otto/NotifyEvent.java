package cn.valririo.www.otto;

/** A kitchen notice: type 1 is a dish ready to serve. */
public class NotifyEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
