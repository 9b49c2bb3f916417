package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

/** A product's price for the customers of a category (a member level). */
public class SyncProductCustomerPrice {
    private BigDecimal price;

    public SyncProductCustomerPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getPrice() {
        return price;
    }
}
