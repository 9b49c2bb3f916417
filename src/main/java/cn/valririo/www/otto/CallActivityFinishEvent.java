package cn.valririo.www.otto;

/** Asks the screen of the given type (its class's simple name) to close. */
public class CallActivityFinishEvent {
    private final String type;

    public CallActivityFinishEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
