/*
 * Maps pending-order sources to int codes; only Pos exists, with code 0.
 */
package cn.valririo.www.hostclient.objects;

public enum PendingOrderSourceType {
    Pos(0);

    private final int type;

    PendingOrderSourceType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns null, not an error, when no constant has the code, for example 1.
     */
    public static PendingOrderSourceType getPendingOrderSourceType(int type) {
        for (PendingOrderSourceType value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return null;
    }
}
