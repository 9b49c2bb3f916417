/*
 * Splits an all-digit scale barcode into fields by the configured layout, scales the amount,
 * quantity and price fields, and opens a product cursor. The product is looked up by its first
 * seven digits, or by PLU code in weight-PLU mode. The two multiplier helpers choose the divisor
 * from the current barcode data format when no '.' fixes the decimals.
 */
package repository;

import android.database.Cursor;

import java.math.BigDecimal;

import app.dao.DatabaseProvider;
import app.printer.config.AppConfig;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.util.NumberUtil;

/**
 * Reads a scale label's barcode in the store's layout (AppConfig.defaultBarcodeType, e.g.
 * FFWWWWWEEEEEC): FF the flag, WWWWW the product code, then the amount (E), the quantity (N) or
 * the unit price (P), C the check digit; a '.' in a field marks where its decimals start. The
 * fields are scaled as ScaleBarcodeUtil.buildBarcode wrote them.
 */
public class ScaleBarcodeRepository {

    /** The label read apart with a cursor over the products it names, or null for no scale label. */
    public static ScaleBarcodeSearchResult findScaleBarcode(String barcode) {
        String type = AppConfig.defaultBarcodeType;
        // With no barcode or no configured layout, the barcode is not a scale label.
        if (barcode == null || type == null) {
            return null;
        }
        // A trailing ".TW" only marks how the amount is read. It is cut from the layout before the
        // layout's digits are counted.
        String layout = type.endsWith(".TW") ? type.substring(0, type.length() - 3) : type;
        String digits = layout.replace(".", "");
        // The barcode needs exactly one digit for each layout letter, so "FFWWWWWEEEEEC" takes 13
        // digits.
        if (barcode.length() != digits.length() || !barcode.matches("\\d+")) {
            return null;
        }
        if (AppConfig.barcodePrefix != null && !AppConfig.barcodePrefix.isEmpty() && !barcode.startsWith(AppConfig.barcodePrefix)) {
            return null;
        }

        ScaleBarcodeSearchResult result = new ScaleBarcodeSearchResult();
        result.setCode(barcode);
        result.setScaleBarcodeType(type);
        int pos = 0;
        int i = 0;
        // Each pass takes one run of the same letter, together with a '.' that sits before that
        // letter. With "FFWWWWWEEE.EEC", "EEE.EE" is one field of five digits.
        while (i < layout.length()) {
            char field = layout.charAt(i);
            int start = i;
            while (i < layout.length() && (layout.charAt(i) == field || (layout.charAt(i) == '.' && i + 1 < layout.length() && layout.charAt(i + 1) == field))) {
                i++;
            }
            String spec = layout.substring(start, i);
            int length = spec.replace(".", "").length();
            String value = barcode.substring(pos, pos + length);
            pos += length;
            int dot = spec.indexOf('.');
            BigDecimal number = new BigDecimal(value);
            if (dot >= 0) {
                // Example: spec "EEE.EE" with digits "00123" has its dot at 3, so the point moves
                // 6-3-1=2 places and gives 1.23.
                number = number.movePointLeft(spec.length() - dot - 1);
            }
            switch (field) {
                case 'E':
                    // A ".TW" layout or an explicit dot leaves the amount as read. Otherwise it is
                    // divided by the configured amount multiplier.
                    result.setScaleBarcodeAmount(dot >= 0 || type.endsWith(".TW") ? number : number.divide(amountMultiplier()));
                    break;
                case 'N':
                    result.setScaleBarcodeQty(dot >= 0 ? number : number.divide(weightMultiplier()));
                    break;
                case 'P':
                    // The unit price always has the same fixed divisor, whatever the layout says.
                    result.setScaleBarcodePrice(number.divide(NumberUtil.TENTH));
                    break;
                default:
                    break;
            }
        }

        // These are the flag and product-code digits. Weight-PLU mode drops the two flag digits
        // and matches the rest as a PLU code.
        String productCode = barcode.substring(0, 7);
        Cursor cursor;
        if (AppConfig.isWeightPluMode()) {
            cursor = DatabaseProvider.getDatabase().rawQuery("SELECT product.* FROM product JOIN productcommonattribute ON product.uid=productcommonattribute.productUid"
                    + " WHERE product.enable=1 AND productcommonattribute.pluCode=?", new String[]{productCode.substring(2)});
        } else {
            cursor = DatabaseProvider.getDatabase().rawQuery("SELECT * FROM product WHERE enable=1 AND barcode=?", new String[]{productCode});
        }
        // The open cursor goes to the result; this method does not close it.
        result.setCursor(cursor);
        return result;
    }

    private static BigDecimal amountMultiplier() {
        AppConfig.BarcodeDataFormats formats = AppConfig.barcodeDataFormat;
        // An amount accuracy of 1 picks HUNDREDTH. Any other value, or no format at all, gives
        // TENTH.
        if (formats != null && formats.getCurrentBarcodeDataFormat().getAmountAccuracy().shortValue() == 1) {
            return NumberUtil.HUNDREDTH;
        }
        return NumberUtil.TENTH;
    }

    private static BigDecimal weightMultiplier() {
        AppConfig.BarcodeDataFormats formats = AppConfig.barcodeDataFormat;
        if (formats != null) {
            // A weight accuracy of 1 gives HUNDREDTH and 2 gives TENTH. Any other value, or no
            // format, falls back to THOUSAND.
            short accuracy = formats.getCurrentBarcodeDataFormat().getWeightAccuracy().shortValue();
            if (accuracy == 1) {
                return NumberUtil.HUNDREDTH;
            } else if (accuracy == 2) {
                return NumberUtil.TENTH;
            }
        }
        return NumberUtil.THOUSAND;
    }
}
