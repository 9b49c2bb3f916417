/*
 * Fills a price label for one product from the label template held in AppConfig. toPrintStrings
 * returns null when no template is set; otherwise it sets the label width and height from the
 * template. For spec type 10001 the template is treated as text: a chain of placeholder
 * replacements, some local and some in ReceiptTemplates or the base class, fills in product,
 * price, unit and other values, and the result is returned followed by the string "finish". For
 * any other spec type the template is parsed as a JSON list of PriceLabelPrintItem, each item's
 * text is set by its key, the list is kept for getLabelItems, and null is returned. The remaining
 * methods pass AppConfig label settings through LabelPrintConfig.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.ScaleBarcodeUtil;
import cn.valririo.www.vo.PriceLabelPrintItem;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkUser;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.rfid.EscPrinter;
import checkout.CheckoutState;
import api.ApiConfig;
import labelprint.LabelPrintConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import dao.ProductBrandDao;

/**
 * 价格标签小票
 */
public class PriceLabelReceipt extends LabelPrintBase implements LabelPrintConfig {
    /**
     * The product being labelled; its special price and quantity come from here, and most other
     * values come from sdkProduct.
     */
    private Product product;
    private SdkProduct sdkProduct;
    /**
     * Filled only by the list-template path of toPrintStrings and read back through getLabelItems.
     */
    private List<PriceLabelPrintItem> priceLabelItems = null;

    /**
     * uid and cnt are inherited fields; cnt takes the number of labels to print.
     */
    public PriceLabelReceipt(LabelPrintProduct labelPrintProduct) {
        product = labelPrintProduct.getProduct();
        sdkProduct = this.product.getSdkProduct();
        uid = labelPrintProduct.getUid();
        cnt = labelPrintProduct.getPrintNum();
    }

    /**
     * The template and settings are read from AppConfig on each call, so rendering again after a
     * settings change uses the new values.
     */
    @Override
    public List<String> toPrintStrings(EscPrinter printer) {
        SdkLabelPrintingTemplate sdkLabelPrintingTemplate = AppConfig.labelPrintingTemplate;
        if (sdkLabelPrintingTemplate == null) {
            return null;
        } else {
            // getSize returns the width at index 0 and the height at index 1.
            int[] wwhh = LabelSizeUtil.getSize(sdkLabelPrintingTemplate);
            labelWidth = wwhh[0];
            labelHeight = wwhh[1];
        }
        String templateJson = AppConfig.labelPrintingTemplate.getTemplateJson();
        int specType = AppConfig.labelPrintingTemplate.getSpecType();
        if (specType == 10001) {
            printType = 1;
            List<String> tspls = new LinkedList<>();
            // The steps run in this order, and each one replaces every occurrence of its
            // placeholders, so a later step never sees a placeholder an earlier step already
            // filled unless a step in between adds it again. For example, #{单价} and the member
            // price placeholders are filled here by replaceProductTokens before replacePriceTokens
            // runs.
            templateJson = replaceProductTokens(templateJson);
            templateJson = ReceiptTemplates.fillBasicTokens(templateJson);
            templateJson = ReceiptTemplates.fillTextTokens(templateJson);
            templateJson = applyCommonTokens(templateJson);
            // Only the fresh weighing industry runs replacePriceTokens, which does not convert
            // units.
            if (IndustryCheckKt.isFreshWeighing()) {
                templateJson = replacePriceTokens(templateJson);
            }
            templateJson = ReceiptTemplates.fillProductTokens(this, product, templateJson);
            templateJson = ReceiptTemplates.fillSdkProductTokens(this, sdkProduct, templateJson);
            templateJson = applyProductTokens(templateJson, product);


            // replaceNewPriceTokens runs last and writes raw prices, not formatted or
            // unit-converted ones.
            templateJson = applyFinalTokens(templateJson);
            templateJson = replaceNewPriceTokens(templateJson);
            tspls.add(templateJson);
            // The filled template is always the first element and "finish" the second.
            tspls.add("finish");
            return tspls;
        } else {
            // The list path returns null at the end; its output is the item list held in
            // priceLabelItems.
            fillLabelItems(templateJson);
        }




        return null;
    }

    /**
     * Gson returns null for empty JSON input, and the loop then throws NullPointerException; items
     * with a null key, or a key not listed below, keep the text they were parsed with.
     */
    private void fillLabelItems(String labelTemplateItems) {
        Gson gson = JsonUtils.getGson();
        Type type = new TypeToken<List<PriceLabelPrintItem>>() {
        }.getType();
        priceLabelItems = gson.fromJson(labelTemplateItems, type);

        for (PriceLabelPrintItem labelPrintItem : priceLabelItems) {
            if (labelPrintItem.getKey() != null) {
                String value = "";
                // Keys are matched exactly and case-sensitively, so template keys such as
                // printeDate must be spelled as they are here.
                switch (labelPrintItem.getKey()) {
                    // 模板打印部分
                    // 商品名称
                    case "productName":
                        value = sdkProduct.getName();
                        labelPrintItem.setText(value);
                        break;
                    // 售价
                    case "sellPrice":
                        value = NumberUtil.formatPrice(sdkProduct.getSellPrice());
                        BigDecimal spotSellPrice = sdkProduct.getSellPrice();
                        // For weighed goods, the price is passed through
                        // ScaleBarcodeUtil.convertAmount with the base unit name before
                        // formatting; other goods print the stored price, formatted.
                        if (sdkProduct.isWeighting()) {
                            spotSellPrice = ScaleBarcodeUtil.convertAmount(null, sdkProduct.getBaseUnitName(), sdkProduct.getSellPrice());
                            value = NumberUtil.formatPrice(spotSellPrice).toString();
                        }
                        labelPrintItem.setText(value);
                        break;
                    // 会员价
                    case "customerPrice":
                        value = NumberUtil.formatPrice(sdkProduct.getCustomerPrice());
                        BigDecimal customerPrice = sdkProduct.getCustomerPrice();
                        if (sdkProduct.isWeighting()) {
                            customerPrice = ScaleBarcodeUtil.convertAmount(null, sdkProduct.getBaseUnitName(), sdkProduct.getCustomerPrice());
                            value = NumberUtil.formatPrice(customerPrice).toString();
                        }
                        labelPrintItem.setText(value);
                        break;
                    case "unit":
                        // With the scale unit switched on, weighed goods show the configured
                        // weighing unit name instead of the product's base unit.
                        if (sdkProduct.isWeighting()) {
                            if (AppConfig.scaleUnitEnabled) {
                                value = ScaleBarcodeUtil.getCurrentUnitName();
                            } else {
                                value = sdkProduct.getBaseUnitName();
                            }

                        } else {
                            value = sdkProduct.getBaseUnitName();
                        }

                        labelPrintItem.setText(value);
                        break;
                    case "barcode":
                        // The barcode is wrapped in fixed marker text rather than printed bare.
                        value = "BR###" + sdkProduct.getBarcode() + "###";
                        labelPrintItem.setText(value);
                        break;
                    case "supplier":
                        // A product with no supplier prints an empty supplier text.
                        value = sdkProduct.getSdkSupplier() == null ? "" : sdkProduct.getSdkSupplier().getName();
                        labelPrintItem.setText(value);
                        break;
                    case "artNo":
                        value = sdkProduct.getAttribute4();
                        labelPrintItem.setText(value);
                        break;
                    case "specialPrice":
                        BigDecimal specialPrice = product.getSpecialPrice();
                        // A null special price gives an empty text and is not formatted.
                        if (specialPrice == null) {
                            labelPrintItem.setText("");
                        } else {
                            value = NumberUtil.formatPrice(specialPrice).toString();
                            labelPrintItem.setText(value);
                        }

                        break;
                    case "storeName":
                        SdkUser sdkUser = AppState.loginUser;
                        value = sdkUser == null ? "" : sdkUser.getCompany();
                        // With no login user, or an empty company, the item keeps the text it was
                        // parsed with, unlike the other keys, which set whatever value they get.
                        if (!TextUtils.isEmpty(value)) {
                            labelPrintItem.setText(value);
                        }
                        break;
                    case "productionDate":
                        value = sdkProduct.getProductionDate();
                        labelPrintItem.setText(value);
                        break;
                    case "shelfLife":
                        value = "" + sdkProduct.getShelfLife();
                        labelPrintItem.setText(value);
                        break;
                    case "printeDate":
                        value = DateUtil2.getTodayStr();
                        labelPrintItem.setText(value);
                        break;
                    case "specifications":
                        value = sdkProduct.getAttribute6();
                        labelPrintItem.setText(value);
                        break;

                    case "attr1":
                        value = sdkProduct.getAttribute1();
                        labelPrintItem.setText(value);
                        break;
                    case "attr2":
                        value = sdkProduct.getAttribute2();
                        labelPrintItem.setText(value);
                        break;
                    case "attr3":
                        value = sdkProduct.getAttribute3();
                        labelPrintItem.setText(value);
                        break;
                    case "description":
                        value = sdkProduct.getDescription();
                        labelPrintItem.setText(value);
                        break;
                    case "productBrand":
                        SdkProductBrand sdkProductBrand;
                        // 优先读取该商品中保存的brandUid
                        if (sdkProduct.getBrandUid() != null && sdkProduct.getBrandUid() > 0) {
                            List<SdkProductBrand> sdkProductBrandList = ProductBrandDao.getInstance().query("uid=?", new String[]{"" + sdkProduct.getBrandUid()});
                            if (sdkProductBrandList.size() > 0) {
                                sdkProductBrand = sdkProductBrandList.get(0);
                            } else {
                                sdkProductBrand = null;
                            }
                        } else {
                            // 否则按商品uid查询品牌
                            sdkProductBrand = ProductBrandDao.getInstance().findByProductUid(sdkProduct.getUid());
                        }
                        String brandName = sdkProductBrand == null ? "" : sdkProductBrand.getName();
                        labelPrintItem.setText(brandName);
                        break;
                }
            }
        }
    }

    /**
     * Fills the price placeholders from the stored prices, formatted and then trimmed; unlike
     * replaceProductTokens, it applies no unit conversion for weighed goods. Both member price
     * placeholders get the same customer price.
     */
    private String replacePriceTokens(String labelTemplateItems) {
        String originalPrice;
        originalPrice = NumberUtil.formatPrice(sdkProduct.getSellPrice());
        labelTemplateItems = labelTemplateItems.replace("#{单价}", NumberUtil.trimAmount(originalPrice));
        originalPrice = NumberUtil.formatPrice(sdkProduct.getCustomerPrice());
        labelTemplateItems = labelTemplateItems.replace("#{会员价（多级）}", NumberUtil.trimAmount(originalPrice));
        // The multi-level placeholder does not contain the plain one as a substring, so the order
        // of these two replacements does not matter.
        labelTemplateItems = labelTemplateItems.replace("#{会员价}", NumberUtil.trimAmount(originalPrice));
        originalPrice = NumberUtil.formatPrice(sdkProduct.getSellPrice2());
        labelTemplateItems = labelTemplateItems.replace("#{批发价}", NumberUtil.trimAmount(originalPrice));
        originalPrice = NumberUtil.formatPrice(product.getSpecialPrice());
        labelTemplateItems = labelTemplateItems.replace("#{特价}", NumberUtil.trimAmount(originalPrice));
        return labelTemplateItems;
    }

    /**
     * Fills the quantity, unit, sale price, member price, stock position and trace QR
     * placeholders; the quantity is first adjusted by the product's unit name through
     * ScaleBarcodeUtil.adjustByUnit.
     */
    private String replaceProductTokens(String labelTemplateItems) {
        String value;
        String quantity = NumberUtil.formatAmount(ScaleBarcodeUtil.adjustByUnit(product.getProductUnitName(), product.getQty(), true));
        labelTemplateItems = labelTemplateItems.replace("#{数量}", quantity);
        // The unit follows the same rule as the unit key in fillLabelItems, and a null unit name
        // becomes an empty string.
        if (sdkProduct.isWeighting()) {
            if (AppConfig.scaleUnitEnabled) {
                value = ScaleBarcodeUtil.getCurrentUnitName();
            } else {
                value = sdkProduct.getBaseUnitName();
            }
        } else {
            value = sdkProduct.getBaseUnitName();
        }
        labelTemplateItems = labelTemplateItems.replace("#{单位}", value == null ? "" : value);

        // #{售价} and #{单价} both receive the sell price, unit-converted for weighed goods, so a
        // template may use either one.
        value = NumberUtil.formatPrice(sdkProduct.getSellPrice());
        BigDecimal unitPrice = sdkProduct.getSellPrice();
        if (sdkProduct.isWeighting()) {
            unitPrice = ScaleBarcodeUtil.convertAmount(null, sdkProduct.getBaseUnitName(), sdkProduct.getSellPrice());
            value = NumberUtil.formatPrice(unitPrice).toString();
        }
        labelTemplateItems = labelTemplateItems.replace("#{售价}", NumberUtil.trimAmount(value));
        labelTemplateItems = labelTemplateItems.replace("#{单价}", NumberUtil.trimAmount(value));

        value = NumberUtil.formatPrice(sdkProduct.getCustomerPrice());
        BigDecimal customerPrice = sdkProduct.getCustomerPrice();
        if (sdkProduct.isWeighting()) {
            customerPrice = ScaleBarcodeUtil.convertAmount(null, sdkProduct.getBaseUnitName(), sdkProduct.getCustomerPrice());
            value = NumberUtil.formatPrice(customerPrice).toString();
        }
        labelTemplateItems = labelTemplateItems.replace("#{会员价}", NumberUtil.trimAmount(value));
        labelTemplateItems = labelTemplateItems.replace("#{会员价（多级）}", NumberUtil.trimAmount(value));

        // String.replace throws on a null replacement, so a null stock position becomes an empty
        // string here.
        value = sdkProduct.getStockPosition();
        labelTemplateItems = labelTemplateItems.replace("#{库位}", value == null ? "" : value);

        // 溯源二维码
        if (labelTemplateItems.contains("#{溯源二维码}") || labelTemplateItems.contains("#{溯源码二维码}")) {
            String userId = AppState.loginUser != null ? ("" + AppState.loginUser.getUserId()) : "";
            String url = ApiConfig.traceQrCodeUrl.replace("#{userId}", userId).replace("#{barcode}", sdkProduct.getBarcode());
            labelTemplateItems = labelTemplateItems.replace("#{溯源二维码}", url).replace("#{溯源码二维码}", url);
        }

        return labelTemplateItems;
    }

    /**
     * Unlike the other price steps, these values only go through toPlainString, with no
     * formatting, trimming or unit conversion.
     */
    private String replaceNewPriceTokens(String labelTemplateItems) {
        labelTemplateItems = labelTemplateItems.replace("#{新单价}", NumberUtil.toPlainString(sdkProduct.getSellPrice()));
        labelTemplateItems = labelTemplateItems.replace("#{新特价}", NumberUtil.toPlainString(product.getSpecialPrice()));
        return labelTemplateItems;
    }

    /**
     * Returns the items from the latest list-template run of toPrintStrings.
     */
    @NonNull
    @Override
    public List<PriceLabelPrintItem> getLabelItems() {
        return priceLabelItems;
    }

    /**
     * These settings are read from AppConfig on every call, so a change there applies to the next
     * print.
     */
    @Override
    public boolean isLabelSettingEnabled() {
        return AppConfig.labelSettingEnabled;
    }

    @Override
    public int getLabelHorizontalOffset() {
        return AppConfig.labelHorizontalOffset;
    }

    @Override
    public int getLabelVerticalOffset() {
        return AppConfig.labelVerticalOffset;
    }

    @Override
    public int getLabelGapSize() {
        return AppConfig.labelGapSize;
    }

    /**
     * Fixed at 1, matching the printType that the text-template path sets.
     */
    @Override
    public int getPrintType() {
        return 1;
    }

    @Override
    public boolean isLabelExtraSettingEnabled() {
        return AppConfig.labelExtraSettingEnabled;
    }

    @Override
    public boolean skipWhenNullOrEmpty() {
        return false;
    }

}
