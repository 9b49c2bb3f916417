/*
 * Mutable link, keyed by its own uid, between a case product and the loose product it unpacks
 * into. The uids are primitive longs that default to 0, while caseItemQuantity is a BigDecimal
 * that stays null until set.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

/** A case product and the loose item it unpacks into, with the items per case. */
public class SdkCaseProductItemForRetail {
    private long uid;
    private long caseProductUid;
    private long caseItemProductUid;
    private BigDecimal caseItemQuantity;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getCaseProductUid() { return caseProductUid; }
    public void setCaseProductUid(long caseProductUid) { this.caseProductUid = caseProductUid; }
    public long getCaseItemProductUid() { return caseItemProductUid; }
    public void setCaseItemProductUid(long caseItemProductUid) { this.caseItemProductUid = caseItemProductUid; }
    public BigDecimal getCaseItemQuantity() { return caseItemQuantity; }
    public void setCaseItemQuantity(BigDecimal caseItemQuantity) { this.caseItemQuantity = caseItemQuantity; }
}
