/*
 * Holds one batch's stock for one participant of one plan as plain fields with getters and
 * setters; nothing is checked or derived. The first four fields place the row in a plan, a
 * participant and a product batch, and the rest carry stock figures and the count's outcome, with
 * no rule here linking them.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The stock of one product batch locked for a participant of a stock-taking plan.
 */
public class SyncStockTakingPlanProductBatchStockItem {
    private long stockTakingPlanUid;
    private long participantUid;
    private long productUid;
    private String productBatchNo;
    private BigDecimal baseUnitStock;
    private BigDecimal takingStock;
    /**
     * takingStockUnitUid, submitTime and adjustType are object types and stay null until set, so
     * readers must check them before use; the long fields read 0 instead.
     */
    private Long takingStockUnitUid;
    private Date submitTime;
    private Integer adjustType;
    /**
     * oldStock, newStock and preNewStock are three independent BigDecimals, null until set;
     * nothing here keeps any relation between them or with baseUnitStock.
     */
    private BigDecimal oldStock;
    private BigDecimal newStock;
    private BigDecimal preNewStock;

    public long getStockTakingPlanUid() {
        return stockTakingPlanUid;
    }

    public void setStockTakingPlanUid(long stockTakingPlanUid) {
        this.stockTakingPlanUid = stockTakingPlanUid;
    }

    public long getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(long participantUid) {
        this.participantUid = participantUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductBatchNo() {
        return productBatchNo;
    }

    public void setProductBatchNo(String productBatchNo) {
        this.productBatchNo = productBatchNo;
    }

    public BigDecimal getBaseUnitStock() {
        return baseUnitStock;
    }

    public void setBaseUnitStock(BigDecimal baseUnitStock) {
        this.baseUnitStock = baseUnitStock;
    }

    public BigDecimal getTakingStock() {
        return takingStock;
    }

    public void setTakingStock(BigDecimal takingStock) {
        this.takingStock = takingStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }

    public Date getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime) {
        // The setter keeps the caller's Date object, and the getter returns that same object.
        this.submitTime = submitTime;
    }

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(Integer adjustType) {
        this.adjustType = adjustType;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public BigDecimal getNewStock() {
        return newStock;
    }

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }

    public BigDecimal getPreNewStock() {
        return preNewStock;
    }

    public void setPreNewStock(BigDecimal preNewStock) {
        this.preNewStock = preNewStock;
    }
}
