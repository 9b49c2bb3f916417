package cn.valririo.www.mo;

import java.math.BigDecimal;

/** Asks the server to unpack cases until the loose item has at least this much stock. */
public class SdkCaseProductRequest {
    private long unPackUid;
    private long caseItemProductUid;
    private BigDecimal atLeastNeedCaseItemProductStock;

    public long getUnPackUid() { return unPackUid; }
    public void setUnPackUid(long unPackUid) { this.unPackUid = unPackUid; }
    public long getCaseItemProductUid() { return caseItemProductUid; }
    public void setCaseItemProductUid(long caseItemProductUid) { this.caseItemProductUid = caseItemProductUid; }
    public BigDecimal getAtLeastNeedCaseItemProductStock() { return atLeastNeedCaseItemProductStock; }
    public void setAtLeastNeedCaseItemProductStock(BigDecimal value) { this.atLeastNeedCaseItemProductStock = value; }
}
