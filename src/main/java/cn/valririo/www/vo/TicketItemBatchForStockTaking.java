package cn.valririo.www.vo;

import java.math.BigDecimal;

/**
 * The quantity a ticket item took from one batch of its product.
 */
public class TicketItemBatchForStockTaking {
    private String batchNo;
    private BigDecimal batchStockCost;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public BigDecimal getBatchStockCost() {
        return batchStockCost;
    }

    public void setBatchStockCost(BigDecimal batchStockCost) {
        this.batchStockCost = batchStockCost;
    }
}
