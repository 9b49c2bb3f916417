package cn.valririo.www.util;

import java.math.BigDecimal;

/** Amounts the checkout compares with: no discount (100 %); an amount as the pay request writes it. */
public class BigDecimalConstants {
    public static final BigDecimal noDiscount = NumberUtil.DEFAULT_DISCOUNT;

    public static String format(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
