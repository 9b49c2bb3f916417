package cn.valririo.www.vo;

import java.util.List;

/**
 * A sales ticket as stock taking needs it: its uid and its items.
 */
public class TicketSimpleInfoForStockTaking {
    private long uid;
    private List<TicketItemSimpleInfoForStockTaking> items;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<TicketItemSimpleInfoForStockTaking> getItems() {
        return items;
    }

    public void setItems(List<TicketItemSimpleInfoForStockTaking> items) {
        this.items = items;
    }
}
