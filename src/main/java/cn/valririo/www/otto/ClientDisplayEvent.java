package cn.valririo.www.otto;

import cn.valririo.www.otto.data.CDCustomer;

/** What the customer display shows: type 1 is the sale's customer. */
public class ClientDisplayEvent {
    private int type;
    private CDCustomer cDCustomer;

    public ClientDisplayEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public CDCustomer getCDCustomer() {
        return cDCustomer;
    }

    public void setCDCustomer(CDCustomer cDCustomer) {
        this.cDCustomer = cDCustomer;
    }
}
