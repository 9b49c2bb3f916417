package cn.valririo.www.mo;

import java.math.BigDecimal;

/** A coupon used on the shift's tickets: its name, how many times and the discount it gave. */
public class TicketUsedCoupon {
    private String name;
    private int count;
    private BigDecimal totalDiscountPrice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getTotalDiscountPrice() {
        return totalDiscountPrice;
    }

    public void setTotalDiscountPrice(BigDecimal totalDiscountPrice) {
        this.totalDiscountPrice = totalDiscountPrice;
    }
}
