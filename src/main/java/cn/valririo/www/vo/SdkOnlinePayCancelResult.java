package cn.valririo.www.vo;

/** The answer to cancelling an online payment: whether it had been paid already. */
public class SdkOnlinePayCancelResult implements java.io.Serializable {
    private boolean payed;

    public boolean isPayed() {
        return payed;
    }

    public void setPayed(boolean payed) {
        this.payed = payed;
    }
}
