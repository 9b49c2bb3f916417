package cn.valririo.www.util;

import java.math.BigDecimal;
import java.util.Date;

/** Amounts and times as the database stores them (text). */
public class AmountFormatter {

    /** A stored decimal; null or unreadable text reads as zero. */
    public static BigDecimal parseDecimal(String value) {
        return NumberUtil.parseDecimal(value);
    }

    public static String formatDateTime(Date date) {
        return DateUtil2.formatDateTime(date);
    }
}
