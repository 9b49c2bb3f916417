package cn.valririo.www.android_phone_pos.activity.product;

import java.math.BigDecimal;

import cn.valririo.www.mo.Product;

/** Whether a line's quantity may grow: a product with serial numbers is counted by its numbers, not by adding. */
public class ProductQtyChecker {

    public static boolean check(Product product, BigDecimal add) {
        return add.signum() == 0 || product.getEnableSn() == null || product.getEnableSn() == 0;
    }
}
