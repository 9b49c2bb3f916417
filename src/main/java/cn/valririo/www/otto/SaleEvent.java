package cn.valririo.www.otto;

/** The checkout tells the selling screen about the sale: 1 the checkout was left, 3 the coupons were dropped. */
public class SaleEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
