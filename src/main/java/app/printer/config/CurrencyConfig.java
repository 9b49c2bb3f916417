package app.printer.config;

import cn.valririo.www.vo.SdkCategory;

/** Locale-dependent defaults. */
public class CurrencyConfig {

    /** The sign put before amounts. */
    public static String symbol = "¥";

    /** The category a product falls in when its own is not in the category table: top level. */
    public static SdkCategory createDefaultCategory() {
        return new SdkCategory();
    }
}
