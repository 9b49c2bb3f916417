package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;

/** A pay method the sale is paid with, and how much of it, as the calculation sees it. */
public class Paymethod implements java.io.Serializable {
    private int code;
    private BigDecimal amount;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
