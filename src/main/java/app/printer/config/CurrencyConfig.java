package app.printer.config;

import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.vo.SdkCategory;

/** Locale-dependent defaults. */
public class CurrencyConfig {

    /** The sign put before amounts. */
    public static String symbol = "¥";

    /** The printed name of each kind of discount (DiscountType's names). */
    public static final Map<String, Integer> promotionNameResMap = new HashMap<>();

    static {
        promotionNameResMap.put("CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT", R.string.customer_point_exchange_product_discount);
    }

    /** The category a product falls in when its own is not in the category table: top level. */
    public static SdkCategory createDefaultCategory() {
        return new SdkCategory();
    }
}
