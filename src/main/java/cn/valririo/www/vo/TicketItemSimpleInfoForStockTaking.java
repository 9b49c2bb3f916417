/*
 * A plain holder of an item's id, product uid, quantity and batch list, with getters and setters
 * only.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.List;

/**
 * A sold ticket item as stock taking needs it, with the stock it took from each batch.
 */
public class TicketItemSimpleInfoForStockTaking {
    private long id;
    private long productUid;
    private BigDecimal quantity;
    /**
     * Null until set. The getter returns the list itself rather than a copy, so changes made
     * through it show in this object, and nothing here checks that the batches match quantity.
     */
    private List<TicketItemBatchForStockTaking> batches;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public List<TicketItemBatchForStockTaking> getBatches() {
        return batches;
    }

    public void setBatches(List<TicketItemBatchForStockTaking> batches) {
        this.batches = batches;
    }
}
