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
    // The texts of product labels.
    public static final int table_receipt_name = R.string.table_receipt_name;
    public static final int table_receipt_price = R.string.table_receipt_price;
    public static final int qty = R.string.qty;
    public static final int barcode = R.string.barcode;
    public static final int unit = R.string.unit;
    public static final int time_str = R.string.time_str;
    public static final int shelf_life = R.string.shelf_life;
    public static final int customer_price = R.string.customer_price;
    public static final int remark = R.string.remark;
    public static final int null_str = R.string.null_str;
}
