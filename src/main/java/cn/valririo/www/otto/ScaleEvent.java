package cn.valririo.www.otto;

import java.math.BigDecimal;

/** What the scale reports: its connection state (type 2, status 32: it failed) or a weight. */
public class ScaleEvent {
    public static final int TYPE_STATUS = 2;
    public static final int STATUS_CONNECTED = 1;

    private final int type;
    private final int status;
    private final BigDecimal weight;

    public ScaleEvent(int type, int status, BigDecimal weight) {
        this.type = type;
        this.status = status;
        this.weight = weight;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public BigDecimal getWeight() {
        return weight;
    }
}
