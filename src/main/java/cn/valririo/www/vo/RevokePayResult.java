package cn.valririo.www.vo;

/** The answer to a payment's revoke: its refund status (3 refunded, 4 failed, else still refunding). */
public class RevokePayResult {
    private int refundStatus;

    public int getRefundStatus() {
        return refundStatus;
    }
}
