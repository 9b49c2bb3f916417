package cn.valririo.www.vo;

import java.util.List;

/** The changes to an open discard record, sent as one update (its uid makes a resend harmless). */
public class UpdateDiscardInventoryDto {
    private long uid;
    private long discardInventoryId;
    private long cashierUid;
    private List<UpdateDiscardInventoryItem> updateItems;

    public UpdateDiscardInventoryDto(long uid, long discardInventoryId, long cashierUid, List<UpdateDiscardInventoryItem> updateItems) {
        this.uid = uid;
        this.discardInventoryId = discardInventoryId;
        this.cashierUid = cashierUid;
        this.updateItems = updateItems;
    }

    public List<UpdateDiscardInventoryItem> getUpdateItems() { return updateItems; }
    public void setUpdateItems(List<UpdateDiscardInventoryItem> updateItems) { this.updateItems = updateItems; }
}
