package cn.valririo.www.otto;

/** A payment screen's result for the screen that asked (1: go on waiting). */
public class GeneralPaymentResultEvent {
    private final android.content.ComponentName component;
    private final int code;

    public GeneralPaymentResultEvent(android.content.ComponentName component, int code) {
        this.component = component;
        this.code = code;
    }

    public android.content.ComponentName getComponent() {
        return component;
    }

    public int getCode() {
        return code;
    }
}
