package cn.valririo.www.vo;

import java.util.List;

/** A discard record as the cloud holds it, with the records made later to change it. */
public class DiscardInventoryGroupDto {
    private List<DiscardInventoryItem> items;
    private List<DiscardInventoryGroupDto> reverseDiscardInventories;

    public List<DiscardInventoryItem> getItems() { return items; }
    public List<DiscardInventoryGroupDto> getReverseDiscardInventories() { return reverseDiscardInventories; }
}
