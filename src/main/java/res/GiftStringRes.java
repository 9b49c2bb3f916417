package res;

import cn.valririo.www.android_phone_pos.elc.R;

/** The string resources of gift packages and product tags. */
public class GiftStringRes {
    public static final int photo_count = R.string.photo_count;
    public static final int gift_package_balance = R.string.gift_package_balance;
    public static final int gift_package_point = R.string.gift_package_point;
    public static final int gift_package_coupon = R.string.gift_package_coupon;
    public static final int gift_package_shopping_card = R.string.gift_package_shopping_card;
    public static final int gift_package_pass_product = R.string.gift_package_pass_product;
    public static final int gift_package_privilege_card = R.string.gift_package_privilege_card;
}
