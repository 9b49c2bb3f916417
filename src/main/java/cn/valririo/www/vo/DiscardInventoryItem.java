/*
 * Holds one discard line in the shape the cloud add call takes: product uid, quantity, unit uid,
 * base-unit quantity and reason uid. The constructor sets all five fields, and only product uid
 * and quantity have getters.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

/** One line of a discard sent to the cloud (pos/v1/discardInventory/add). */
public class DiscardInventoryItem {
    private long productUid;
    private BigDecimal quantity;
    private Long productUnitUid;
    private BigDecimal baseUnitQuantity;
    private Long reasonUid;

    public DiscardInventoryItem(long productUid, BigDecimal quantity, Long productUnitUid, BigDecimal baseUnitQuantity, Long reasonUid) {
        this.productUid = productUid;
        this.quantity = quantity;
        this.productUnitUid = productUnitUid;
        this.baseUnitQuantity = baseUnitQuantity;
        this.reasonUid = reasonUid;
    }

    public long getProductUid() { return productUid; }
    public BigDecimal getQuantity() { return quantity; }
}
