package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * An RFID (UHF) tag bound to one piece of a product sent to a store: rfidCardStatus 1 bound and
 * on its way, 2 received. status is what the receiving made of it: 1 taken, 0 another piece is
 * due first, -1 not to be taken (past its period).
 */
public class SyncUhfRfidProductBinding {
    private long productUid;
    private long userId;
    private String rfidCardEpc;
    private int rfidCardStatus;
    private String periodDate;
    private BigDecimal weight;
    private String createDatetime;
    private int status;

    public long getProductUid() { return productUid; }
    public void setProductUid(long productUid) { this.productUid = productUid; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getRfidCardEpc() { return rfidCardEpc; }
    public void setRfidCardEpc(String rfidCardEpc) { this.rfidCardEpc = rfidCardEpc; }
    public int getRfidCardStatus() { return rfidCardStatus; }
    public void setRfidCardStatus(int rfidCardStatus) { this.rfidCardStatus = rfidCardStatus; }
    public String getPeriodDate() { return periodDate; }
    public void setPeriodDate(String periodDate) { this.periodDate = periodDate; }
    public BigDecimal getWeight() { return weight; }
    public void setWeight(BigDecimal weight) { this.weight = weight; }
    public String getCreateDatetime() { return createDatetime; }
    public void setCreateDatetime(String createDatetime) { this.createDatetime = createDatetime; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
