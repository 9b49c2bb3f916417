/*
 * Reads a picker screen's result Intent and passes the products it carries to a Kotlin callback,
 * which is invoked exactly once per call.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Reads the products a picker screen returned ("products") and hands them on. */
public class ProductSelectionHelper {

    @SuppressWarnings("unchecked")
    public static void parseProducts(Activity activity, Intent data, Function1<List<Product>, Unit> onProducts) {
        Object products = data == null ? null : data.getSerializableExtra("products");
        // A null Intent, or an extra that is not a List, gives an empty list rather than null; the
        // elements themselves are not checked.
        onProducts.invoke(products instanceof List ? (List<Product>) products : new ArrayList<>());
    }
}
