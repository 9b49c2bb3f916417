package cn.valririo.www.mo;

/** The customer a pay code belongs to (multi-code: one code pays and identifies the customer). */
public class MutiCodeToCustomer implements java.io.Serializable {
    private long uid;
    private boolean travel;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** A travel customer goes through the multi-code screen. */
    public boolean isTravel() {
        return travel;
    }

    public void setTravel(boolean travel) {
        this.travel = travel;
    }

}
