package cn.valririo.www.hostclient.objects;

public enum PendingOrderState {
    // 4 is the finished state that PendingOrderDao skips when it looks up a table's order.
    Unpaid(1), Paid(4);

    private final int state;

    PendingOrderState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public static PendingOrderState getPendingOrderState(int state) {
        for (PendingOrderState value : values()) {
            if (value.state == state) {
                return value;
            }
        }
        return null;
    }
}
