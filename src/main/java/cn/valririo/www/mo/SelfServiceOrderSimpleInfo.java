/*
 * Holds one self-service order's number, exposed through a getter only.
 */
package cn.valririo.www.mo;

public class SelfServiceOrderSimpleInfo {
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
