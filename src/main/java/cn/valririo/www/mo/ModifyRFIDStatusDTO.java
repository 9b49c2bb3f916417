/*
 * Carries one RFID tag status change: the product uid, the tag's EPC text, a user id and an
 * optional source uid, each read and written by a plain accessor.
 */
package cn.valririo.www.mo;

/** A tag the store has received, sent to the cloud ERP (cloud-erp/rfid/modifyRFIDStatus). */
public class ModifyRFIDStatusDTO {
    private long productUid;
    private String rfidCardEpc;
    private long userId;
    /**
     * Boxed, so it can be null. Unboxing a null into a long throws NullPointerException.
     */
    private Long sourceUid;

    public long getProductUid() { return productUid; }
    public void setProductUid(long productUid) { this.productUid = productUid; }
    public String getRfidCardEpc() { return rfidCardEpc; }
    public void setRfidCardEpc(String rfidCardEpc) { this.rfidCardEpc = rfidCardEpc; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public Long getSourceUid() { return sourceUid; }
    public void setSourceUid(Long sourceUid) { this.sourceUid = sourceUid; }
}
