/*
 * Describes the combo a ticket line is packaged into: the two combo ids plus quantity and prices.
 * deepCopy makes an independent copy, and ticketItemPackage2TicketItemComboGroup narrows the
 * package to the two ids the upload form carries.
 */
package cn.valririo.www.vo;

public class TicketItemPackage implements java.io.Serializable {
    private long promotionComboGroupUId;
    private long groupBatchUId;
    /** Portions of the combo the line is part of, at a price each (the combo's sell price). */
    private java.math.BigDecimal qty;
    private java.math.BigDecimal price;
    private java.math.BigDecimal sellPrice;

    public java.math.BigDecimal getQty() { return qty; }
    public void setQty(java.math.BigDecimal qty) { this.qty = qty; }
    public java.math.BigDecimal getPrice() { return price; }
    public void setPrice(java.math.BigDecimal price) { this.price = price; }
    public java.math.BigDecimal getSellPrice() { return sellPrice; }
    public void setSellPrice(java.math.BigDecimal sellPrice) { this.sellPrice = sellPrice; }

    /**
     * Copies field by field. The BigDecimal amounts are shared between copy and source, which is
     * enough because BigDecimal is immutable, and the ids are primitives.
     */
    public TicketItemPackage deepCopy() {
        TicketItemPackage copy = new TicketItemPackage();
        copy.promotionComboGroupUId = promotionComboGroupUId;
        copy.groupBatchUId = groupBatchUId;
        copy.qty = qty;
        copy.price = price;
        copy.sellPrice = sellPrice;
        return copy;
    }

    public long getPromotionComboGroupUId() {
        return promotionComboGroupUId;
    }

    public void setPromotionComboGroupUId(long promotionComboGroupUId) {
        this.promotionComboGroupUId = promotionComboGroupUId;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    /**
     * Keeps only the two ids, so a round trip through TicketItemComboGroup drops the amounts: a
     * package with qty 2 and price 5 comes back with qty and price null.
     */
    public TicketItemComboGroup ticketItemPackage2TicketItemComboGroup() {
        TicketItemComboGroup group = new TicketItemComboGroup();
        group.setPromotionComboGroupUId(promotionComboGroupUId);
        group.setGroupBatchUId(groupBatchUId);
        return group;
    }
}
