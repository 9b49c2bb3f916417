package cn.valririo.www.otto;

/** The appointments changed: 0 one was taken. */
public class AppointmentEvent {
    private final int type;

    public AppointmentEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
