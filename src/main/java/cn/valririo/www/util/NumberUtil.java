package cn.valririo.www.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Decimals as the database holds them: plain strings written by the format and to...String
 * members, read back by parseDecimal/toBigDecimal. A null or unreadable value reads as zero.
 */
public class NumberUtil {

    /** Discount in percent: 100 means no discount. */
    public static final BigDecimal FULL_DISCOUNT = new BigDecimal(100);
    /** No discount, as a line starts (FULL_DISCOUNT). */
    public static final BigDecimal DEFAULT_DISCOUNT = FULL_DISCOUNT;
    /** A hundred: a percentage is divided by it. */
    public static final BigDecimal HUNDRED = new BigDecimal(100);
    /** The quantity a reset line goes back to. */
    public static final BigDecimal DEFAULT_VALUE = BigDecimal.ZERO;

    private static final AtomicLong LAST_UID = new AtomicLong();

    public static BigDecimal parseDecimal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal parseBigDecimal(String value) {
        return parseDecimal(value);
    }

    public static BigDecimal toBigDecimal(String value) {
        return parseDecimal(value);
    }

    public static BigDecimal toBigDecimal(double value) {
        return BigDecimal.valueOf(value);
    }

    public static BigDecimal toDecimal(double value) {
        return BigDecimal.valueOf(value);
    }

    public static BigDecimal fromDouble(double value) {
        return BigDecimal.valueOf(value);
    }

    public static BigDecimal doubleToDecimal(double value) {
        return BigDecimal.valueOf(value);
    }

    /** Plain text of the value as it is; null gives "0". */
    public static String toPlainString(BigDecimal value) {
        return value == null ? "0" : value.toPlainString();
    }

    public static String toDbString(BigDecimal value) {
        return toPlainString(value);
    }

    public static String toDbStringPlain(BigDecimal value) {
        return toPlainString(value);
    }

    public static String toDbValue(BigDecimal value) {
        return toPlainString(value);
    }

    /** Like toDbValue, but a null or zero value is stored as NULL. */
    public static String toDbValueNoZero(BigDecimal value) {
        return value == null || value.signum() == 0 ? null : value.toPlainString();
    }

    public static String toDecimalString(BigDecimal value) {
        return toPlainString(value);
    }

    /** A value as the screens show money, prices and quantities: two decimals (half up); null gives "0.00". */
    public static String format(BigDecimal value) {
        return scaled(value, 2);
    }

    public static String formatDecimal(BigDecimal value) {
        return toPlainString(value);
    }

    private static String scaled(BigDecimal value, int scale) {
        return (value == null ? BigDecimal.ZERO : value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** A printed amount without the zeros its decimals end with: "12.50" prints as "12.5", "3.00" as "3". */
    public static String trimAmount(String amount) {
        if (amount == null || amount.isEmpty()) {
            return "";
        }
        try {
            return trimZeros(new BigDecimal(amount));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /** The value without the zeros its decimals end with (2.500 gives "2.5"); null gives "0". */
    public static String trimZeros(BigDecimal value) {
        return value == null || value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    public static String formatAmount(BigDecimal value) {
        return scaled(value, 2);
    }

    public static String formatPrice(BigDecimal value) {
        return scaled(value, 2);
    }

    public static String toPriceString(BigDecimal value) {
        return scaled(value, 2);
    }

    public static String toFeeString(BigDecimal value) {
        return scaled(value, 2);
    }

    public static String formatDiscount(BigDecimal value) {
        return scaled(value, 2);
    }

    public static String formatBuyPrice(BigDecimal value) {
        return scaled(value, 4);
    }

    public static String toBuyPriceString(BigDecimal value) {
        return scaled(value, 4);
    }

    public static String formatQuantity(BigDecimal value) {
        return scaled(value, 3);
    }

    public static String toQuantityString(BigDecimal value) {
        return scaled(value, 3);
    }

    public static String toStockString(BigDecimal value) {
        return scaled(value, 3);
    }

    /** a / b to 5 places; a zero or missing divisor gives zero. */
    public static BigDecimal divide(BigDecimal a, BigDecimal b) {
        if (a == null || b == null || b.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return a.divide(b, 5, RoundingMode.HALF_UP);
    }

    /** A new uid, unique in this process: the time in microseconds, raised past the last one. */
    /** A phone number as the store takes it: 5 to 15 digits, a leading + allowed. */
    public static boolean isPhone(String text) {
        return text != null && text.matches("\\+?\\d{5,15}");
    }

    public static long generateUid() {
        long now = System.currentTimeMillis() * 1000;
        return LAST_UID.updateAndGet(last -> Math.max(last + 1, now));
    }

    /** Multipliers of the scale label fields. */
    public static final BigDecimal TENTH = BigDecimal.TEN;
    public static final BigDecimal HUNDREDTH = new BigDecimal(100);
    public static final BigDecimal FIVE_HUNDRED = new BigDecimal(500);
    public static final BigDecimal THOUSAND = new BigDecimal(1000);
    public static final BigDecimal SIXTEEN = new BigDecimal(16);
    /** Grams in a pound. */
    public static final BigDecimal POUND_GRAMS = new BigDecimal("453.59237");

    public static BigDecimal parseScale(String value) {
        return new BigDecimal(value);
    }

    /** The value with `scale` decimals (half up), its integer part written with the pattern's pad. */
    public static String formatWithPad(BigDecimal value, String pad, int scale) {
        StringBuilder pattern = new StringBuilder(pad);
        if (scale > 0) {
            pattern.append('.');
            for (int i = 0; i < scale; i++) {
                pattern.append('0');
            }
        }
        java.text.DecimalFormat format = new java.text.DecimalFormat(pattern.toString(), java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT));
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** Kilograms per item when a courier's cargo weight is worked out from the item count. */
    public static final BigDecimal CARGO_WEIGHT_RATE = new BigDecimal("0.5");

    /** A new serial number for a sale: the time to the millisecond and a unique tail. */
    public static String newSerialNo() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.US).format(new java.util.Date())
                + String.format(java.util.Locale.US, "%03d", generateUid() % 1000);
    }

    /** The largest quantity a line may reach. */
    public static final BigDecimal MAX_QTY = new BigDecimal(100000);

    /** The value with `scale` decimals (half up), or def for null. */
    public static String formatScale(BigDecimal value, String def, int scale) {
        return value == null ? def : value.setScale(scale, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** A new batch's number: its date (yyyyMMdd), which batches of that day start with. */
    public static String createBatchNo(java.util.Calendar batchDate) {
        return DateUtil2.getDateStr(batchDate);
    }

    /** No whole-order discount (percent); a discount of 100 % is none. */
    public static final BigDecimal DISCOUNT_BASE = DEFAULT_DISCOUNT;
    public static final BigDecimal NO_DISCOUNT = DEFAULT_DISCOUNT;
    /** Paid and due may differ by this much (rounding) and still count as equal. */
    public static final BigDecimal AMOUNT_TOLERANCE = new BigDecimal("0.01");
    /** The amount a new payment starts from. */
    public static final BigDecimal DEFAULT_AMOUNT = BigDecimal.ZERO;

    public static BigDecimal toDecimal(String value) {
        return parseDecimal(value);
    }

    /** The amount at two decimals (half up). */
    public static BigDecimal round(BigDecimal value) {
        return value.setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /** No value counts as zero. */
    public static boolean isZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /** Whether the text is digits only (a card number read from a reader). */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
