package cn.leapad.valririo.sync.entity;

/** A stock position (shelf place) a product can be given. */
public class SyncProductStockPositionRule {
    private String parameterName;

    public String getParameterName() { return parameterName; }
    public void setParameterName(String parameterName) { this.parameterName = parameterName; }
}
