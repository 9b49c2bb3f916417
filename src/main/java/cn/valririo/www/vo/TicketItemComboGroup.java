/*
 * Carries a line's two combo ids and converts them to TicketItemPackage, which holds the same two
 * ids plus amounts.
 */
package cn.valririo.www.vo;

/** A promotion combo group that a ticket line belongs to, as the upload form carries it. */
public class TicketItemComboGroup {
    private long promotionComboGroupUId;
    private long groupBatchUId;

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
     * Copies only the two ids, so the new package's qty, price and sellPrice stay null.
     */
    public TicketItemPackage ticketItemComboGroup2TicketItemPackage() {
        TicketItemPackage itemPackage = new TicketItemPackage();
        itemPackage.setPromotionComboGroupUId(promotionComboGroupUId);
        itemPackage.setGroupBatchUId(groupBatchUId);
        return itemPackage;
    }
}
