/*
 * Fills a label template for one product by replacing #{...} placeholders with the shop, barcode,
 * totals, quantity, unit, member prices, device name and trace QR values. It then passes the text
 * through the shared token fillers in ReceiptTemplates and the base class. The result is a
 * two-element list: the filled text and a finish marker.
 */
package cn.valririo.www.hardware.printer.oject;

import android.os.Build;
import android.text.TextUtils;

import app.dao.CustomerCategoryTable;
import app.dao.ProductCustomerPriceTable;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import app.printer.rfid.EscPrinter;
import cn.leapad.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.ScaleBarcodeUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import checkout.CheckoutState;
import api.ApiConfig;
import settings.PosSettings;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class ProductLabelPrinter extends LabelPrintBase {
    private Product product;
    private String template;
    private SdkProduct sdkProduct;
    private String shopName;

    public ProductLabelPrinter(Product product, String template) {
        this.product = product;
        this.sdkProduct = product.getSdkProduct();
        this.template = template;
        // The inherited uid and cnt fields get the product uid and its quantity truncated by
        // intValue, so a weighed quantity of 1.75 gives cnt 1.
        uid = sdkProduct.getUid();
        cnt = product.getQty().intValue();
    }

    @Override
    public List<String> toPrintStrings(EscPrinter escPrinter) {
        List<String> printStrings = new LinkedList<>();
        // Each contains check reads the untouched template, while the replacements accumulate in
        // t.
        String t = template;
        if (template.contains("#{店名}")) {
            // A non-empty shopName wins. Otherwise the logged-in user's company is used, or an
            // empty string when nobody is logged in.
            String targetStr = AppState.loginUser == null ? "" : AppState.loginUser.getCompany();
            t = t.replace("#{店名}", TextUtils.isEmpty(shopName) ? targetStr : shopName);
        }

        // All four barcode placeholders get the same scale-tag-wrapped code, which is built only
        // when at least one of them is present.
        if (template.contains("#{预包装条形码}") || template.contains("#{称重条形码}") || template.contains("#{电子秤条码}") || template.contains("#{条码}")) {
            String pos = ScaleBarcodeUtil.buildBarcode(product, AppConfig.defaultBarcodeType);
            pos = ScaleBarcodeUtil.wrapScaleTag(pos);
            t = t.replace("#{预包装条形码}", pos);
            t = t.replace("#{称重条形码}", pos);
            t = t.replace("#{电子秤条码}", pos);
            t = t.replace("#{条码}", pos);
        }

        String originalPrice = NumberUtil.formatAmount(CheckoutState.formatAmount(AppConfig.amountMode, product.getOriginalAmount())); // 原始总价

        BigDecimal specialPrice = product.getSpecialPrice();
        BigDecimal qty = product.getQty();
        // For weighed goods with scale units enabled, qty is converted from the base unit to the
        // scale's current unit. This converted qty feeds the special, member and multi-level
        // totals and the weight and quantity text.
        if (sdkProduct.isWeighting() && AppConfig.scaleUnitEnabled) {
            qty = ScaleBarcodeUtil.convertAmount(sdkProduct.getBaseUnitName(), ScaleBarcodeUtil.getCurrentUnitName(), qty);
        }
        // Defaults to the original total, so the special-price placeholders still print a value
        // when the product has no special price.
        String specialFinalPrice = originalPrice;
        if (specialPrice != null) {
            specialFinalPrice = NumberUtil.formatAmount(CheckoutState.formatAmount(AppConfig.amountMode, specialPrice.multiply(qty))); //特价总价
        }

        if (template.contains("#{总额}")) {
            t = t.replace("#{总额}", NumberUtil.trimAmount(originalPrice));
        }


        // 总价
        if (template.contains("#{总价}")) {
            t = t.replace("#{总价}", NumberUtil.trimAmount(originalPrice));
        }

        // 商品特价后价格=商品特价*数量
        if (template.contains("#{总计}")) {
            t = t.replace("#{总计}", NumberUtil.trimAmount(specialFinalPrice));
        }
        // 商品原价（特价前）=商品原价*数量
        if (template.contains("#{总售价}")) {
            t = t.replace("#{总售价}", NumberUtil.trimAmount(originalPrice));
        }

        // 商品规格
        if (template.contains("#{规格}")) {
            if (product != null) {
                t = t.replace("#{规格}", product.getSdkProduct().getAttribute6() == null ? "" : product.getSdkProduct().getAttribute6());
            }
        }

        if (template.contains("#{重量}") || template.contains("#{数量}")) {
            t = t.replace("#{重量}", NumberUtil.formatQuantity(qty));
            t = t.replace("#{数量}", NumberUtil.formatQuantity(qty));
        }

        String sellPrice = NumberUtil.formatAmount(sdkProduct.getSellPrice());
        // For weighed products the plain formatted sell price is replaced by convertAmount's
        // result for the base unit, formatted as a decimal.
        if (sdkProduct.isWeighting()) {
            BigDecimal weightScaleSellPrice = ScaleBarcodeUtil.convertAmount(null, sdkProduct.getBaseUnitName(), sdkProduct.getSellPrice());
            sellPrice = NumberUtil.formatDecimal(weightScaleSellPrice).toString();
        }

        // These two placeholders are replaced without a check; replace leaves t unchanged when a
        // placeholder is absent.
        t = t.replace("#{售价}", NumberUtil.trimAmount(sellPrice));
        t = t.replace("#{单价}", NumberUtil.trimAmount(sellPrice));


        // Same rule as qty: the scale's current unit applies only to weighed goods with scale
        // units enabled, otherwise the base unit is used. A null unit becomes empty, so "null" is
        // never printed.
        String unit;
        if (sdkProduct.isWeighting()) {
            if (AppConfig.scaleUnitEnabled) {
                unit = ScaleBarcodeUtil.getCurrentUnitName();
            } else {
                unit = sdkProduct.getBaseUnitName();
            }
        } else {
            unit = sdkProduct.getBaseUnitName();
        }

        if (unit == null) {
            unit = "";
        }

        if (template.contains("#{单位}")) {
            t = t.replace("#{单位}", unit);
        }

        if (template.contains("#{特价小计}")) {
            t = t.replace("#{特价小计}", NumberUtil.trimAmount(specialFinalPrice));
        }

        // Without a special price, the price after discount is run through convertAmount for the
        // base unit. The currency symbol is prefixed only on this placeholder.
        if (template.contains("#{特价}")) {
            BigDecimal weightSpecialPrice;
            if (specialPrice == null) {
                weightSpecialPrice = ScaleBarcodeUtil.convertAmount(null, sdkProduct.getBaseUnitName(), product.getPriceAfterDiscount());
            } else {
                weightSpecialPrice = specialPrice;
            }

            t = t.replace("#{特价}", CurrencyConfig.symbol + NumberUtil.trimAmount(NumberUtil.formatAmount(weightSpecialPrice)));
        }

        // 会员价与小计
        BigDecimal customerPrice = product.getSdkProduct().getCustomerPrice();
        // Weighed products use the converted customer price. When the customer price is null, both
        // member totals print as an empty string.
        if (sdkProduct.isWeighting()) {
            customerPrice = ScaleBarcodeUtil.convertAmount(null, sdkProduct.getBaseUnitName(), sdkProduct.getCustomerPrice());
        }

        String customerAmount = "";

        // Member total is the customer price times qty. For example, 12.50 per unit at qty 2 gives
        // 25.00 before amount-mode rounding.
        if (customerPrice != null) {
            customerAmount = NumberUtil.formatAmount(CheckoutState.formatAmount(AppConfig.amountMode, customerPrice.multiply(qty))); // 会员价总价
        }

        if (template.contains("#{会员价小计}")) {
            t = t.replace("#{会员价小计}", NumberUtil.trimAmount(customerAmount));
        }

        if (template.contains("#{会员总价}")) {
            t = t.replace("#{会员总价}", NumberUtil.trimAmount(customerAmount));
        }

        if (template.contains("#{会员价}")) {
            t = t.replace("#{会员价}", NumberUtil.trimAmount(NumberUtil.formatAmount(CheckoutState.formatAmount(AppConfig.amountMode, customerPrice))));
        }

        // The block is empty when the setting is off or when isCustomerDiscount equals 1.
        // Otherwise it has one line per enabled customer category.
        if (template.contains("#{多级会员价(含小计)}")) {
            if (AppConfig.printMultiCustomerPrice) {
                StringBuilder finalSb = new StringBuilder();
                if (sdkProduct.getIsCustomerDiscount() != 1) {
                    List<SdkCustomerCategory> syncCustomercategories = CustomerCategoryTable.getInstance().query("enable=1", null);
                    if (ListUtil.isNotEmpty(syncCustomercategories)) {
                        // The name column starts at 4 print units and widens to the widest name,
                        // so the prices line up. With names 4 and 8 units wide, the first gets 4
                        // spaces after its colon and the second gets none.
                        int maxLen = 4;
                        int tempLen;
                        for (SdkCustomerCategory sc : syncCustomercategories) {
                            if (sc.getName() != null && (tempLen = StringUtil.printWidth(sc.getName(), escPrinter)) > maxLen) {
                                maxLen = tempLen;
                            }
                        }
                        for (SdkCustomerCategory sc : syncCustomercategories) {
                            if (!TextUtils.isEmpty(sc.getName())) {
                                finalSb.append(sc.getName());
                                finalSb.append(":");
                                int appendSpaceLen = maxLen - StringUtil.printWidth(sc.getName(), escPrinter);
                                if (appendSpaceLen > 0) {
                                    for (int j = 0; j < appendSpaceLen; j++) {
                                        finalSb.append(" ");
                                    }
                                }
                            }
                            // A category without a stored price still gets its name and a newline,
                            // but no prices.
                            SyncProductCustomerPrice spcp = ProductCustomerPriceTable.getInstance().queryPrice(sdkProduct.getUid(), sc.getUid(), 0L);
                            if (spcp != null && spcp.getPrice() != null) {
                                String customerPriceAfterDiscount = NumberUtil.formatPrice(spcp.getPrice());
                                String customerTotalAmount = NumberUtil.formatPrice(CheckoutState.formatAmount(AppConfig.amountMode, spcp.getPrice().multiply(qty)));
                                // Right-aligns the unit price in a 6-unit field: a price 4 units
                                // wide gets 2 leading spaces, and one 6 or more units wide gets
                                // none.
                                int multiLenPriceSpaceLen = 6 - StringUtil.printWidth(customerPriceAfterDiscount, escPrinter);
                                if (multiLenPriceSpaceLen > 0) {
                                    for (int j = 0; j < multiLenPriceSpaceLen; j++) {
                                        finalSb.append(" ");
                                    }
                                }
                                finalSb.append(CurrencyConfig.symbol).append(customerPriceAfterDiscount).append("/").append(unit).append(" ");
                                finalSb.append(CurrencyConfig.symbol).append(customerTotalAmount);
                            }
                            finalSb.append("\n");
                        }
                    }
                }
                t = t.replace("#{多级会员价(含小计)}", finalSb.toString());
            } else {
                t = t.replace("#{多级会员价(含小计)}", "");
            }


        }

        // Falls back to Android's Build.DEVICE when no device name is configured.
        if (template.contains("#{设备名称}")) {
            String deviceName = PosSettings.getDeviceNameValue();
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = Build.DEVICE;
            }
            t = t.replace("#{设备名称}", deviceName);
        }

        if (template.contains("#{溯源二维码}") || template.contains("#{溯源码二维码}")) {
            String userId = "";
            if (AppState.loginUser != null) {
                userId += AppState.loginUser.getUserId();
            }
            // Both trace QR placeholders get the configured URL with #{userId} and #{barcode}
            // filled in; the user id is empty when nobody is logged in.
            String qrCodeContent = ApiConfig.traceQrCodeUrl.replace("#{userId}", userId).replace("#{barcode}", sdkProduct.getBarcode());
            t = t.replace("#{溯源二维码}", qrCodeContent).replace("#{溯源码二维码}", qrCodeContent);
        }

        // Basic and common tokens are filled first, then product and SDK-product tokens, then this
        // class's product tokens and a final pass. Placeholders not handled above are left to
        // these steps.
        t = applyCommonTokens(ReceiptTemplates.fillBasicTokens(t));

        t = ReceiptTemplates.fillProductTokens(this, product, t);


        t = ReceiptTemplates.fillSdkProductTokens(this, product.getSdkProduct(), t);
        t = applyProductTokens(t, product);
        t = applyFinalTokens(t);
        printStrings.add(t);
        printStrings.add("finish");
        return printStrings;
    }
}
