/*
 * Sums up one promotion across receipts: its name, the amount and item quantity, how many
 * receipts, and which receipts by uid. Each field is stored and returned as given, and nothing
 * here checks that receiptCnt matches the size of receiptUids.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

public class PromotionSummary {
    private String promotionName;
    private BigDecimal amount;
    private BigDecimal itemQty;
    private int receiptCnt;
    private List<Long> receiptUids;

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getItemQty() {
        return itemQty;
    }

    public void setItemQty(BigDecimal itemQty) {
        this.itemQty = itemQty;
    }

    public int getReceiptCnt() {
        return receiptCnt;
    }

    public void setReceiptCnt(int receiptCnt) {
        this.receiptCnt = receiptCnt;
    }

    public List<Long> getReceiptUids() {
        return receiptUids;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through this summary.
     */
    public void setReceiptUids(List<Long> receiptUids) {
        this.receiptUids = receiptUids;
    }
}
