package cn.valririo.www.mo;

import java.math.BigDecimal;

/** The pass products sold in a shift: how many and their amount. */
public class PromotionPassProductData {
    public BigDecimal totalAmount = BigDecimal.ZERO;
    public BigDecimal totalQty = BigDecimal.ZERO;
}
