package cn.valririo.www.util;

/** Store features the checkout asks about. */
public class FeatureUtil {

    /** Fee products (service and extra fees as cart lines) are on where their products exist (setting fee_product_enabled). */
    public static boolean isFeeProductEnabled() {
        return settings.PosSettings.getBoolean("fee_product_enabled", false);
    }
}
