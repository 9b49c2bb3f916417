/*
 * Wraps a single int id with plain accessors; it reads 0 until set.
 */
package cn.valririo.www.vo;

public class SdkTicketDeliveryType {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
