package cn.valririo.www.otto;

/** Posted when the count of scheduled product price changes changed. */
public class ProductPriceScheduleEvent {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
