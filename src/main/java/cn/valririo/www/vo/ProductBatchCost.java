/*
 * Pairs a batch number with its cost as a BigDecimal; both start null, and the setters accept any
 * value, including null.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class ProductBatchCost {
    private String batchNo;
    private BigDecimal cost;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }
}
