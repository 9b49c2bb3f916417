/*
 * Builds and reads scale barcodes for weighed and counted products, and converts quantities,
 * prices and weights between units. Each unit resolves to a gram factor through getUnitFactor, or
 * through AppConfig's scale unit type and index in getDefaultUnitFactor. convertAmount,
 * adjustByUnit and toBaseUnit then scale values by ratios of these factors. buildBarcode assembles
 * a seven-digit ware code, five-digit fields chosen by the format string, and a check digit.
 * buildScaleProduct goes the other way, turning a decoded barcode result into a Product whose
 * quantity or discount reflects the encoded values. Results depend on global AppConfig and
 * AppState settings read at call time.
 */
package cn.valririo.www.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import log.Logger;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import checkout.CheckoutState;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScaleBarcodeUtil {
    /**
     * This is the largest gap between the barcode amount and price × quantity that
     * buildScaleProduct accepts before it records a manual discount.
     */
    public static final BigDecimal TOLERANCE = new BigDecimal("0.1");

    public static List<String> WEIGHT_UNIT_NAMES = new ArrayList<String>(Arrays.asList("g", "克", "500g", "斤", "50g", "两", "兩", "kg", "公斤", "千克", "磅", "lbs", "pound", "pounds", "司馬斤", "司马斤", "安士"));

    /**
     * 动态获取EAN13的校验码
     *
     */
    public static int calcEan13CheckDigit(String s) {
        // Only the first 12 characters are read, each taken as a digit by subtracting '0'. A
        // shorter string throws StringIndexOutOfBoundsException, and non-digits are not rejected.
        int[] num = new int[12];
        for (int i = 0; i < 12; i++) {
            num[i] = s.charAt(i) - '0';
        }

        // Digits at even indexes weigh 1 and those at odd indexes weigh 3. For "000000000001" the
        // total is 1 × 3 = 3, so the check digit is 10 − 3 = 7.
        int tot = num[0] + num[2] + num[4] + num[6] + num[8] + num[10] + (num[1] + num[3] + num[5] + num[7] + num[9] + num[11]) * 3;
        tot = tot % 10;

        // A total already divisible by ten gives 0 rather than 10.
        int checkNum = (tot == 0) ? 0 : (10 - tot);
        Logger.debug("abc---->ENA13CheckNum 12位原始 = " + s);
        Logger.debug("abc---->ENA13CheckNum = " + checkNum);
        return checkNum;
    }


    /**
     * 商品编码格式化
     * 不足5位前面补0
     * 长度超过5位取后5位数字
     *
     */
    private static String padToFiveDigits(String productCode) {
        String result;
        // Short codes are padded on the left, and long ones keep their last five characters: "42"
        // gives "00042", and "1234567" gives "34567".
        if (productCode.length() < 5) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < 5 - productCode.length(); i++) {
                stringBuffer.append('0');
            }
            result = stringBuffer.append(productCode).toString();
        } else {
            result = productCode.substring(productCode.length() - 5);
        }
        return result;
    }

    /**
     * 返回条码数字的校验码
     */
    public static int calcWeightCheckDigit(StringBuilder b) {
        // Weights run opposite to calcEan13CheckDigit: even indexes weigh 3 and odd ones weigh 1,
        // counted from the start of the builder whatever its length.
        int odd = 0;
        int odevity = 0;
        for (int i = 0; i < b.length(); i++) {
            if (i % 2 == 0) {
                odd += (b.charAt(i) - '0');
            } else {
                odevity += (b.charAt(i) - '0');
            }
        }

        int result = odd * 3 + odevity;
        // The total is complemented against the next multiple of ten. For "123" the total is
        // 4×3 + 2 = 14, giving a check digit of 6.
        result = 10 - result % 10;

        // The final modulo turns a complement of 10 into 0.
        return result % 10;
    }

    public static BigDecimal convertUnit(@Nullable String targetUnitName, BigDecimal fromQty) {
        // This is adjustByUnit using the configured scaleUnitIndex rather than the offset index.
        return adjustByUnit(targetUnitName, fromQty, false);
    }


    public static BigDecimal convertAmount(@Nullable String targetUnitName, String sourceUnitName, BigDecimal sourceAmount) {
        // Without a source unit there is no ratio to apply, so the amount is returned unchanged.
        if (TextUtils.isEmpty(sourceUnitName)) {
            return sourceAmount;
        }

        String sourceUnitFactor = getUnitFactor(sourceUnitName);

        String targetUnitFactor;

        if (!TextUtils.isEmpty(targetUnitName)) {
            targetUnitFactor = getUnitFactor(targetUnitName);
        } else {
            // An empty target falls back to the configured default unit, which is null for an
            // unmatched scaleUnitType.
            targetUnitFactor = getDefaultUnitFactor();
        }

        if (TextUtils.isEmpty(targetUnitFactor) || TextUtils.isEmpty(sourceUnitFactor)) {
            return sourceAmount;
        }

        // This multiplies by the target factor and divides by the source factor at three decimals.
        // For example, 2 with source "kg" (1000) and target "500g" (500) gives 2 × 500 / 1000 =
        // 1.000.
        return sourceAmount.multiply(new BigDecimal(targetUnitFactor)).divide(new BigDecimal(sourceUnitFactor), 3, RoundingMode.HALF_UP);
    }

    private static String getDefaultUnitFactor() {
        String factor = null;
        // scaleUnitType 0 defers to scaleUnitIndex 0 to 2, and types 1 to 6 map to fixed factors.
        // Any other value leaves null, which callers treat as no conversion.
        switch (AppConfig.scaleUnitType) {
            case 0:
                switch (AppConfig.scaleUnitIndex) {
                    case 0:
                        factor = "1000";
                        break;
                    case 1:
                        factor = "500";
                        break;
                    case 2:
                        factor = "453.59237";
                        break;
                    default:
                }
                break;
            case 1:
                factor = "1000";
                break;
            case 2:
                factor = "500";
                break;
            case 3:
                factor = "453.59237";
                break;
            case 4:
                factor = "604.8";
                break;
            case 5:
                factor = "37.8";
                break;
            case 6:
                factor = "28.3";
                break;
            default:
                break;
        }
        return factor;
    }


    private static String getUnitFactor(String dataUnitName) {
        String factor;
        // Lower-casing lets "KG" or "LBS" match, while Chinese names are unaffected. A null name
        // would throw here, so callers test for empty first.
        switch (dataUnitName.toLowerCase()) {
            case "g":
            case "克":
                factor = "1";
                break;
            case "50g":
                factor = "50";
                break;
            case "500g":
                factor = "500";
                break;
            case "斤":
                // The 斤 factor is 600 in AppState pound mode and 500 otherwise.
                if (AppState.isPoundMode()) {
                    factor = "600";
                } else {
                    factor = "500";
                }
                break;
            case "kg":
            case "公斤":
            case "千克":
                factor = "1000";
                break;
            case "两":
            case "兩":
                // 两 is 37.8 when taelEnabled is set, and 50 otherwise.
                if (AppState.taelEnabled) {
                    factor = "37.8";
                } else {
                    factor = "50";
                }
                break;
            case "司馬斤":
            case "司马斤":
                factor = "604.8";
                break;
            case "安士":
                factor = "28.3";
                break;
            case "磅":
            case "lbs":
            case "pound":
            case "pounds":
                factor = "453.59237";
                break;
            default:
                // Unrecognised names take the configured default factor, which can be null.
                factor = getDefaultUnitFactor();
                break;
        }
        return factor;
    }

    public static BigDecimal adjustByUnit(String symbolFormat, BigDecimal amount, boolean isOffset) {
        String factor;

        if (!TextUtils.isEmpty(symbolFormat)) {
            factor = getUnitFactor(symbolFormat);
        } else {
            factor = getDefaultUnitFactor();
        }

        if (!TextUtils.isEmpty(factor)) {
            // The integer passed to divide is a legacy BigDecimal rounding constant: 1 is
            // ROUND_DOWN for the uepay channel, and 4 is ROUND_HALF_UP otherwise.
            int unitRoundingMode = AppConfig.paymentChannel.equals("uepay") ? 1 : 4;

            // The index stays -1, which matches no branch below, when offset mode is requested but
            // scaleUnitOffset is zero or negative. In that case the amount passes through
            // unconverted.
            int scaleUnitIndex = -1;
            if (isOffset) {
                if (AppConfig.scaleUnitOffset > 0) {
                    // scaleUnitOffset is one-based, so an offset of 1 selects index 0.
                    scaleUnitIndex = AppConfig.scaleUnitOffset - 1;
                }
            } else {
                scaleUnitIndex = AppConfig.scaleUnitIndex;
            }

            // Each index picks the NumberUtil constant that multiplies the amount before it is
            // divided by the unit factor at three decimals. Indexes outside 0 to 2 leave the
            // amount as it is.
            if (scaleUnitIndex == 0) {
                amount = amount.multiply(NumberUtil.THOUSAND).divide(new BigDecimal(factor), 3, unitRoundingMode);
            } else if (scaleUnitIndex == 1) {
                amount = amount.multiply(NumberUtil.FIVE_HUNDRED).divide(new BigDecimal(factor), 3, unitRoundingMode);
            } else if (scaleUnitIndex == 2) {
                amount = amount.multiply(NumberUtil.POUND_GRAMS).divide(new BigDecimal(factor), 3, unitRoundingMode);
            }
        }

        // For uepay the result is also cut to the unit's display precision by roundForUnit,
        // whether or not a conversion ran.
        if (AppConfig.paymentChannel.equals("uepay")) {
            return roundForUnit(symbolFormat, amount);
        }

        return amount;
    }

    public static String formatWeight(String symbolFormat, BigDecimal realWeight) {
        // Only 司馬斤/司马斤, 磅 and 两/兩 get special formatting, and any other or empty unit is formatted
        // as a plain decimal.
        if (StringUtil.isNotEmpty(symbolFormat)) {
            StringBuffer stringBuffer = new StringBuffer(16);
            // 磅为单位的司马斤位数为1位，磅为单位的盎司位数为2位
            if (symbolFormat.equals("司馬斤") || symbolFormat.equals("司马斤")) {
                // The output is the integer part, a dot, then the fractional part multiplied by 16
                // and truncated to one decimal. 磅 below does the same with two decimals.
                return stringBuffer.append(realWeight.intValue()).append('.').append(realWeight.subtract(new BigDecimal(realWeight.intValue())).multiply(new BigDecimal(16)).setScale(1, BigDecimal.ROUND_DOWN)).toString();
            } else if (symbolFormat.equals("磅")) {
                return stringBuffer.append(realWeight.intValue()).append('.').append(realWeight.subtract(new BigDecimal(realWeight.intValue())).multiply(new BigDecimal(16)).setScale(2, BigDecimal.ROUND_DOWN)).toString();
            } else if (symbolFormat.equals("两") || symbolFormat.equals("兩")) {
                // 两 is truncated, not rounded, to one decimal before formatting.
                return NumberUtil.formatDecimal(realWeight.setScale(1, BigDecimal.ROUND_DOWN));
            }
        }

        return NumberUtil.formatDecimal(realWeight);
    }


    public static BigDecimal roundForUnit(String symbolFormat, BigDecimal realWeight) {
        // Units other than these three are returned unchanged.
        if (StringUtil.isNotEmpty(symbolFormat)) {
            // 磅为单位的司马斤位数为1位，磅为单位的盎司位数为2位
            if (symbolFormat.equals("司馬斤") || symbolFormat.equals("司马斤")) {
                // The fraction after intValue's truncation is scaled by SIXTEEN and truncated to
                // one decimal (司马斤) or two (磅). It is then scaled back at four decimals half-up
                // and added to the integer part.
                BigDecimal intVal = new BigDecimal(realWeight.intValue());
                BigDecimal decimalVal = realWeight.subtract(intVal);
                return intVal.add(decimalVal.multiply(NumberUtil.SIXTEEN).setScale(1, BigDecimal.ROUND_DOWN).divide(NumberUtil.SIXTEEN, 4, BigDecimal.ROUND_HALF_UP));
            } else if (symbolFormat.equals("磅")) {
                BigDecimal intVal = new BigDecimal(realWeight.intValue());
                BigDecimal decimalVal = realWeight.subtract(intVal);
                return intVal.add(decimalVal.multiply(NumberUtil.SIXTEEN).setScale(2, BigDecimal.ROUND_DOWN).divide(NumberUtil.SIXTEEN, 4, BigDecimal.ROUND_HALF_UP));
            } else if (symbolFormat.equals("两") || symbolFormat.equals("兩")) {
                // 两 keeps one decimal by truncation, matching formatWeight.
                return realWeight.setScale(1, BigDecimal.ROUND_DOWN);
            }
        }

        return realWeight;
    }

    public static String getCurrentUnitName() {
        String unitName;

        // When scale units are enabled, type 0 takes the name from scaleUnitIndex, and types 1 and
        // up shift down by one: type 1 reads index 0, type 2 reads index 1.
        if (AppConfig.scaleUnitEnabled) {
            if (AppConfig.scaleUnitType == 0) {
                unitName = getUnitNameByIndex(AppConfig.scaleUnitIndex);
            } else {
                unitName = getUnitNameByIndex(AppConfig.scaleUnitType - 1);
            }
        } else {
            unitName = ManagerApp.getContext().getString(R.string.text_scale_unit_kg_new);
        }

        return unitName;
    }

    public static String getUnitSymbol(Integer scaleUnitType) {
        // Only null and 1 give "kg", and every other type, including 0, gives "斤". The null test
        // comes first, so a null Integer is never unboxed.
        if (scaleUnitType == null || scaleUnitType == 1) {
            return "kg";
        }

        return "斤";
    }

    public static String getUnitNameByIndex(int scaleUnitIndex) {
        String unitName;

        // Index 0, any index above 5 and any negative index all give the kg resource string.
        switch (scaleUnitIndex) {
            case 0:
            default:
                unitName = ManagerApp.getContext().getString(R.string.text_scale_unit_kg_new);
                break;
            case 1:
                unitName = ManagerApp.getContext().getString(R.string.text_scale_unit_jin_new);
                break;
            case 2:
                unitName = ManagerApp.getContext().getString(R.string.text_scale_unit_pound_new);
                break;
            case 3:
                unitName = ManagerApp.getContext().getString(R.string.text_scale_unit_smj_new);
                break;
            case 4:
                unitName = ManagerApp.getContext().getString(R.string.text_scale_unit_liang_new);
                break;
            case 5:
                unitName = ManagerApp.getContext().getString(R.string.text_scale_unit_anshi_new);
                break;
        }

        return unitName;
    }

    /**
     * 构建称重商品条码
     */
    public static String buildBarcode(Product product, String barcodeFormat) {
        // A capacity of 18 fits the longest layout: seven ware-code digits, two five-digit fields
        // and a check digit.
        StringBuilder b = new StringBuilder(18);

        String wareCode = product.getSdkProduct().getBarcode();
        // A null barcode is treated as empty, which the padding below turns into seven zeros.
        wareCode = wareCode == null ? "" : wareCode;

        // An empty format, or the localised null_str choice that getBarcodeTypes lists first,
        // skips all encoding and returns the raw ware code with no check digit.
        if (StringUtil.isNotEmpty(barcodeFormat) && !ManagerApp.getContext().getString(R.string.null_str).equals(barcodeFormat)) {
            if (wareCode.length() == 7) {
                // 商品码7位无需处理
                b.append(wareCode);
            } else if (wareCode.length() < 7) {
                // 商品码小于7位，补’0’为7位
                for (int i = 0; i < 7 - wareCode.length(); i++) {
                    b.append('0');
                }
                b.append(wareCode);
            } else {
                // 商品码大于7位，取后7位
                b.append(wareCode.substring(wareCode.length() - 7));
            }

            if (StringUtil.isNotEmpty(AppConfig.barcodePrefix)) {
                // The configured prefix replaces the first two characters of the seven-digit code.
                b.replace(0, 2, AppConfig.barcodePrefix);
            }

            // The amount multiplier is HUNDREDTH when amountAccuracy is 1 and TENTH otherwise. It
            // is also TENTH when no data format is configured.
            BigDecimal percentage = NumberUtil.TENTH;
            if (AppConfig.barcodeDataFormat != null) {
                if (AppConfig.barcodeDataFormat.getCurrentBarcodeDataFormat().getAmountAccuracy().shortValue() == 1) {
                    percentage = NumberUtil.HUNDREDTH;
                } else {
                    percentage = NumberUtil.TENTH;
                }
            }

            // The quantity multiplier is HUNDREDTH for weightAccuracy 1, TENTH for 2, and THOUSAND
            // otherwise. Counted products always use THOUSAND, which also stays when no data
            // format is configured.
            BigDecimal weightPercentage = NumberUtil.THOUSAND;
            if (AppConfig.barcodeDataFormat != null) {
                if (AppConfig.barcodeDataFormat.getCurrentBarcodeDataFormat().getWeightAccuracy().shortValue() == 1) {
                    weightPercentage = NumberUtil.HUNDREDTH;
                } else if (AppConfig.barcodeDataFormat.getCurrentBarcodeDataFormat().getWeightAccuracy().shortValue() == 2) {
                    weightPercentage = NumberUtil.TENTH;
                } else {
                    weightPercentage = NumberUtil.THOUSAND;
                }

                if (product.getSdkProduct().isCounting()) {
                    weightPercentage = NumberUtil.THOUSAND;
                }
            }

            // Every amount field encodes this value as formatted by CheckoutState.formatAmount
            // under the configured amountMode.
            BigDecimal originalAmount = CheckoutState.formatAmount(AppConfig.amountMode, product.getOriginalAmount());

            // The format string selects the fields appended after the ware code. An unrecognised
            // format appends none, leaving seven digits plus a check digit.
            if ("FFWWWWWEEEEEC".equals(barcodeFormat)) {
                // 金额：5位整数
                appendPadded(originalAmount.multiply(percentage), b);
            } else if ("FFWWWWWEEEE.EC".equals(barcodeFormat)) {
                // 金额：5位（整数4位+小数1位）
                appendPadded(originalAmount.multiply(NumberUtil.HUNDREDTH), b);
            } else if ("FFWWWWWEEEEEC.TW".equals(barcodeFormat)) {
                // 金额：5位整数
                appendPadded(originalAmount, b);
            } else if ("FFWWWWWNNNNNC".equals(barcodeFormat)) {
                // 数量：5位整数
                appendPadded(calcProductAmount(product, weightPercentage), b);
            } else if ("FFWWWWWNNNNNEEEEEC".equals(barcodeFormat)) {
                // 5位整数数量 + 5位整数金额
                appendPadded(calcProductAmount(product, weightPercentage), b);
                appendPadded(originalAmount.multiply(percentage), b);
            } else if ("FFWWWWWEEEEENNNNNC".equals(barcodeFormat)) {
                // 5位整数金额 + 5位整数数量
                appendPadded(originalAmount.multiply(percentage), b);
                appendPadded(calcProductAmount(product, weightPercentage), b);
            } else if ("FFWWWWWEEEE.ENNNNNC".equals(barcodeFormat)) {
                // 5位整数金额（整数4位+小数1位）+ 5位整数数量
                appendPadded(originalAmount.multiply(NumberUtil.HUNDREDTH), b);
                // This layout ignores weightAccuracy and always multiplies the quantity by
                // THOUSAND.
                appendPadded(calcProductAmount(product, NumberUtil.THOUSAND), b);
            } else if ("FFWWWWWNNNNNPPPPPC".equals(barcodeFormat)) {
                // 5位整数数量+5位整数单价
                appendPadded(calcProductAmount(product, weightPercentage), b);
                // The unit price field always uses TENTH, regardless of amountAccuracy.
                appendPadded(product.getSdkProduct().getSellPrice().multiply(NumberUtil.TENTH), b);
            } else if ("FFWWWWWNNN.NNEEEE.EC".equals(barcodeFormat)) {
                //数量为5位 3位为整数 2位为小数
                if (product.getSdkProduct().isCounting()) {
                    // Counted products are formatted by truncateToFive with THOUSAND, while
                    // weighed ones below go through appendScaled.
                    appendPadded(truncateToFive(product.getQty(), NumberUtil.THOUSAND), b);
                } else {
                    appendScaled(toBaseUnit(product.getProductUnitName(), product.getQty()), 2, RoundingMode.DOWN, b);  //不够5位前面补0，超过5位取后5位
                }
                //金额为5位 整数4位 小数1位
                appendScaled(originalAmount, 1, RoundingMode.DOWN, b);//不够5位前面补0
            }

            String pluStr = b.toString();
            // Twelve characters, the code plus one field, get an EAN-13 check digit for thirteen
            // in all. Seventeen characters, or the bare seven, use calcWeightCheckDigit instead.
            int checkDigit = (pluStr.length() == 12) ? calcEan13CheckDigit(pluStr) : calcWeightCheckDigit(b);

            b.append(checkDigit);
        } else {
            b.append(wareCode);
        }

        return b.toString();
    }

    private static void appendPadded(BigDecimal val, StringBuilder buffer) {
        // The formatted value is left-padded with zeros to five characters. A longer string is
        // appended whole, so the barcode grows rather than being cut.
        String str = NumberUtil.formatWithPad(val, "0", 0);
        if (str.length() < 5) {
            for (int i = 0; i < 5 - str.length(); i++) {
                buffer.append('0');
            }
        }

        buffer.append(str);
    }

    private static void appendScaled(BigDecimal value, int scale, RoundingMode roundingMode, StringBuilder buffer) {
        // This fixes the decimals, drops the point and keeps the last five digits. For example,
        // 1.234 at scale 2 becomes "1.23", then "123", then "00123".
        String str = value.setScale(scale, roundingMode).toPlainString();
        str = str.replace(".", "");
        str = padToFiveDigits(str);
        buffer.append(str);
    }


    //按称重单位换算金额
    public static BigDecimal convertToOffsetUnit(String symbolFormat, BigDecimal amount) {
        // adjustByUnit applied to 1 yields the per-unit ratio under the offset index. That ratio
        // stays 1 when scaleUnitOffset is not positive.
        return amount.multiply(adjustByUnit(symbolFormat, BigDecimal.ONE, true));
    }


    public static String wrapScaleTag(String barcode) {
        return "SCALE$$" + barcode + "$$SCALE";
    }

    /**
     * 构建（创建） 称的PLU商品对象Product
     */
    public static Product buildScaleProduct(ScaleBarcodeSearchResult scaleBarcodeSearchResult, SdkProduct _sdkProduct) {

        BigDecimal realAmount = scaleBarcodeSearchResult.getScaleBarcodeAmount();
        // 称的重量
        BigDecimal realQuantity = scaleBarcodeSearchResult.getScaleBarcodeQty();
        String realBarcodeType = scaleBarcodeSearchResult.getScaleBarcodeType();

        // With neither amount nor quantity decoded, the product is added as one unit at its stored
        // price.
        if (realAmount == null && realQuantity == null) {
            // 无法识别
            return new Product(_sdkProduct, BigDecimal.ONE);
        }

        Product product = null;
        BigDecimal currentSellPrice = _sdkProduct.getSellPrice();
        if (realQuantity != null) {
            if (_sdkProduct.isCounting()) {
                // Under piece format "01000", a counted quantity above THOUSAND is divided by it.
                // Otherwise the quantity times THOUSAND replaces it only while that product is
                // still below THOUSAND.
                if (AppConfig.pieceFormat != null && StringUtil.isNotEmpty(AppConfig.pieceFormat.getPieceFormat()) && "01000".equalsIgnoreCase(AppConfig.pieceFormat.getPieceFormat())) {
                    if (realQuantity.compareTo(NumberUtil.THOUSAND) > 0) {
                        realQuantity = realQuantity.divide(NumberUtil.THOUSAND);
                    }
                } else {
                    BigDecimal multipliedQuantity = realQuantity.multiply(NumberUtil.THOUSAND);
                    if (multipliedQuantity.compareTo(NumberUtil.THOUSAND) < 0) {
                        realQuantity = multipliedQuantity;
                    }
                }
            } else {
                String unitName = null;
                if (AppConfig.scaleUnitEnabled) {
                    SdkProductUnit baseUnit = _sdkProduct.getBaseUnit();
                    if (baseUnit != null && baseUnit.getSyncProductUnit() != null && StringUtil.isNotEmpty(baseUnit.getSyncProductUnit().getName())) {
                        unitName = baseUnit.getSyncProductUnit().getName();
                    }
                    // Weighed quantities are converted only when scale units are enabled. The
                    // conversion uses the base unit's name, or the configured default unit when
                    // that name is missing.
                    realQuantity = ScaleBarcodeUtil.convertUnit(unitName, realQuantity);
                }
            }
        }

        if (realBarcodeType == null) {
            // A result without a barcode type falls back to the configured default type.
            realBarcodeType = AppConfig.defaultBarcodeType;
        }
        switch (realBarcodeType) {
            case "FFWWWWWEEEEEC.TW":
            case "FFWWWWWEEEEEC":
            case "FFWWWWWEEEE.EC":
                // These layouts derive quantity as amount / price, so a zero or negative price
                // returns null instead of dividing.
                if (currentSellPrice.compareTo(BigDecimal.ZERO) <= 0) {
                    return null;
                }

                if (_sdkProduct.isCounting()) {
                    BigDecimal qty = realAmount.divide(currentSellPrice, 5, BigDecimal.ROUND_HALF_UP);
                    // Counted products must come out whole and non-negative: 10 / 2.5 = 4.00000
                    // passes, while 10 / 3 = 3.33333 returns null.
                    if (qty.intValue() != qty.doubleValue() || qty.compareTo(BigDecimal.ZERO) < 0) {
                        //个数小于0或个数是为带小数的话，直接返回null
                        return null;
                    }
                }

                product = new Product(_sdkProduct, realAmount.divide(currentSellPrice, 5, BigDecimal.ROUND_HALF_UP));
                break;
            case "FFWWWWWNNNNNC":
                product = new Product(_sdkProduct, realQuantity);
                break;
            case "FFWWWWWNNNNNPPPPPC":
                if (scaleBarcodeSearchResult.getScaleBarcodePrice() != null) {
                    // The decoded price overwrites the sell price on the SdkProduct passed in.
                    _sdkProduct.setSellPrice(scaleBarcodeSearchResult.getScaleBarcodePrice());
                    product = new Product(_sdkProduct, realQuantity);
                } else {
                    return null;
                }
                break;
            case "FFWWWWWNNNNNEEEEEC":
            case "FFWWWWWEEEEENNNNNC":
            case "FFWWWWWEEEE.ENNNNNC":
            case "FFWWWWWNNN.NNEEEE.EC":
                if (currentSellPrice.compareTo(BigDecimal.ZERO) <= 0) {
                    return null;
                }

                product = new Product(_sdkProduct, realQuantity);
                // When the amount differs from price × quantity by more than TOLERANCE, the ratio
                // is kept as a percentage discount. With price 10 and quantity 2, an amount of 18
                // gives 18 / 20 × 100 = 90, while 20.05 leaves no discount.
                if (realAmount.subtract(_sdkProduct.getSellPrice().multiply(realQuantity)).abs().compareTo(TOLERANCE) > 0) {
                    product.setManualDiscount(realAmount.divide(_sdkProduct.getSellPrice().multiply(realQuantity), 10, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)));
                }
                break;
            default:
                return null;
        }

        // Every product built here is marked as scale-weighed, keeps the scanned code and has
        // merging and splitting disabled.
        product.setScaleWeighing(true);
        product.setScaleBarCode(scaleBarcodeSearchResult.getCode());
        product.setDisableMergeAndSplit(1);
        return product;
    }

    /**
     * 称/普通商品，商品编码类型
     *
     */
    public static String[] getBarcodeTypes() {
        String[] barcodeTypes;
        // Weighing mode is checked before pound mode, and all three lists begin with the null_str
        // option. Only the weighing list offers the price and NNN.NN layouts.
        if (IndustryCheckKt.isWeighingMode()) {
            barcodeTypes = new String[]{ManagerApp.getContext().getString(R.string.null_str), "FFWWWWWEEEEEC", "FFWWWWWNNNNNC",
                    "FFWWWWWNNNNNEEEEEC", "FFWWWWWEEEEENNNNNC", "FFWWWWWNNNNNPPPPPC", "FFWWWWWNNN.NNEEEE.EC"};
        } else if (AppState.isPoundMode()) {
            barcodeTypes = new String[]{ManagerApp.getContext().getString(R.string.null_str), "FFWWWWWEEEEEC", "FFWWWWWNNNNNC",
                    "FFWWWWWNNNNNEEEEEC", "FFWWWWWEEEEENNNNNC", "FFWWWWWEEEE.EC", "FFWWWWWEEEEEC.TW"};
        } else {
            barcodeTypes = new String[]{ManagerApp.getContext().getString(R.string.null_str), "FFWWWWWEEEEEC", "FFWWWWWNNNNNC",
                    "FFWWWWWNNNNNEEEEEC", "FFWWWWWEEEEENNNNNC", "FFWWWWWEEEE.EC", "FFWWWWWEEEE.ENNNNNC"};
        }
        return barcodeTypes;
    }

    /**
     * 格式化数量/金额 数字为指定位数
     * 整数，不足的位数前面补0
     * 小数，超过5位，直接切除
     */
    public static BigDecimal truncateToFive(BigDecimal originalAmount, BigDecimal realAmount) {
        String formattedNumber;
        // Under piece format "01000" the value is multiplied by the second argument, and otherwise
        // that argument is ignored.
        if (AppConfig.pieceFormat != null && StringUtil.isNotEmpty(AppConfig.pieceFormat.getPieceFormat()) && "01000".equalsIgnoreCase(AppConfig.pieceFormat.getPieceFormat())) {
            formattedNumber = originalAmount.multiply(realAmount).toString();
        } else {
            formattedNumber = originalAmount.toString();
        }
        // 检查号码的长度
        if (formattedNumber.length() > 5) {
            // 如果长度大于 5，则保留前五位数字
            formattedNumber = formattedNumber.substring(0, 5);
        } else {
            // 如果长度小于 5，则在前面补零至至少五位
            while (formattedNumber.length() < 5) {
                formattedNumber = "0" + formattedNumber;
            }
        }

        Logger.debug("abc---->formattedNumber = " + formattedNumber);
        // Leading zeros vanish when the string is parsed back, so "03000" returns 3000.
        // appendPadded restores them when writing the barcode.
        return new BigDecimal(formattedNumber);
    }

    /**
     * 把商品的数量换算后乘以倍数
     */
    public static BigDecimal calcProductAmount(Product p, BigDecimal needAmount) {
        // The quantity is converted to base units first. Counted products are then formatted by
        // truncateToFive, and weighed ones are simply multiplied.
        BigDecimal qty = toBaseUnit(p.getProductUnitName(), p.getQty());
        if (p.getSdkProduct() != null && p.getSdkProduct().isCounting()) {
            //计件商品按5位格式化
            return ScaleBarcodeUtil.truncateToFive(qty, needAmount);
        }
        return qty.multiply(needAmount);
    }

    public static BigDecimal toBaseUnit(@Nullable String unitName, BigDecimal qty) {
        String factor;

        if (!TextUtils.isEmpty(unitName)) {
            factor = getUnitFactor(unitName);
        } else {
            factor = getDefaultUnitFactor();
        }

        if (TextUtils.isEmpty(factor)) {
            return qty;
        }

        // The quantity is multiplied by the unit factor and divided by AppConfig.weightDivisor at
        // six decimals, half-up. Without any factor it is returned unchanged.
        return qty.multiply(NumberUtil.parseScale(factor)).divide(AppConfig.weightDivisor, 6, BigDecimal.ROUND_HALF_UP);
    }

    public static String checkPluCode(String plu) {
        // The method returns null for a null or acceptable code, and a localised error message
        // otherwise. Weight PLU mode needs exactly five characters, and other modes need seven.
        if (plu == null) {
            return null;
        }

        if (AppConfig.isWeightPluMode()) {
            if (plu.length() != 5) {
                return ManagerApp.getContext().getResources().getString(R.string.weight_plu_code_error);
            }
        } else {
            if (plu.length() != 7) {
                return ManagerApp.getContext().getResources().getString(R.string.plu_code_error);
            }
        }
        return null;
    }
}
