package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A discard record as the discard history lists it: 1 open, 2 cancelled, 100 approved (its
 * changes then go to the cloud as a new record linked back to this one).
 */
public class DiscardHistory implements Serializable {
    private long id;
    private int status;
    private String createdDateTime;
    /** The record this one was made from when an approved record was changed (0: none). */
    private long originalDiscardInventoryId;
    private List<DiscardItem> items = new ArrayList<>();

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getCreatedDateTime() { return createdDateTime; }
    public void setCreatedDateTime(String createdDateTime) { this.createdDateTime = createdDateTime; }
    public long getOriginalDiscardInventoryId() { return originalDiscardInventoryId; }
    public void setOriginalDiscardInventoryId(long originalDiscardInventoryId) { this.originalDiscardInventoryId = originalDiscardInventoryId; }
    public List<DiscardItem> getItems() { return items; }
    public void setItems(List<DiscardItem> items) { this.items = items; }

    /** Made from another (approved) record: it is shown, not changed. */
    public boolean hasOriginalDiscardInventoryLink() {
        return originalDiscardInventoryId > 0;
    }
}
