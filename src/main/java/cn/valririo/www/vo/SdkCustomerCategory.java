/*
 * Plain serializable bean for one customer category: a long uid, a name and a BigDecimal discount,
 * each read and written through its own getter and setter with no checks, conversions or defaults
 * beyond Java's.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/** A customer category (member level) and its discount. */
public class SdkCustomerCategory implements Serializable {
    private long uid;
    private String name;
    private BigDecimal discount;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }
}
