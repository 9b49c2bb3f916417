package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;

/** One discount applied to a basket line: its percentage and its kind. */
public class DiscountComposite {
    private final BigDecimal discount;
    private final DiscountType discountType;

    public DiscountComposite(BigDecimal discount, DiscountType discountType) {
        this.discount = discount;
        this.discountType = discountType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public DiscountType getDiscountType() {
        return discountType;
    }
}
