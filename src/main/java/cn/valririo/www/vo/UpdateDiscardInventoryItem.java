/*
 * Bundles the new values for one discard line, all fixed by the single constructor; the class
 * declares no getters or setters, so the fields can be read only through reflection.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

/** A changed line of an open discard record (pos/v1/discardInventory/update). */
public class UpdateDiscardInventoryItem {
    /**
     * The line's own id is a primitive long, so it always has a value, unlike the boxed fields
     * that follow.
     */
    private long id;
    private BigDecimal quantity;
    private BigDecimal diffQty;
    /**
     * The boxed Long and BigDecimal fields may be null; the constructor stores whatever it is
     * given, null included, without any checks.
     */
    private Long productUnitUid;
    private BigDecimal baseUnitQuantity;
    private Long reasonUid;
    private String remarks;
    /**
     * The three discardCase fields and the two discardCaseItem fields form a group apart from the
     * line's own unit and quantity values above.
     */
    private Long discardCaseProductUid;
    private Long discardCaseProductUnitUid;
    private BigDecimal discardCaseProductQuantity;
    private Long discardCaseItemProductUnitUid;
    private BigDecimal discardCaseItemProductQuantity;

    public UpdateDiscardInventoryItem(long id, BigDecimal quantity, BigDecimal diffQty, Long productUnitUid,
                                      BigDecimal baseUnitQuantity, Long reasonUid, String remarks,
                                      Long discardCaseProductUid, Long discardCaseProductUnitUid,
                                      BigDecimal discardCaseProductQuantity, Long discardCaseItemProductUnitUid,
                                      BigDecimal discardCaseItemProductQuantity) {
        this.id = id;
        this.quantity = quantity;
        this.diffQty = diffQty;
        this.productUnitUid = productUnitUid;
        this.baseUnitQuantity = baseUnitQuantity;
        this.reasonUid = reasonUid;
        this.remarks = remarks;
        this.discardCaseProductUid = discardCaseProductUid;
        this.discardCaseProductUnitUid = discardCaseProductUnitUid;
        this.discardCaseProductQuantity = discardCaseProductQuantity;
        this.discardCaseItemProductUnitUid = discardCaseItemProductUnitUid;
        this.discardCaseItemProductQuantity = discardCaseItemProductQuantity;
    }
}
