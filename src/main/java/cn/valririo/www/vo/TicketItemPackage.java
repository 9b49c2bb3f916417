package cn.valririo.www.vo;

public class TicketItemPackage {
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

    public TicketItemComboGroup ticketItemPackage2TicketItemComboGroup() {
        TicketItemComboGroup group = new TicketItemComboGroup();
        group.setPromotionComboGroupUId(promotionComboGroupUId);
        group.setGroupBatchUId(groupBatchUId);
        return group;
    }
}
