package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;

import common.PayNavigator;
import cn.valririo.www.mo.Product;
import tag.ProductTagType;
import cn.valririo.www.vo.SdkProductUnit;

/** Readies a picked product for a list (its unit), and takes over when the product needs a choice first. */
public class ProductSelectHelper {

    /** Called back with the product once it is ready. */
    public interface Callback {
        void onProductReady(Product product);
    }

    /**
     * A product without a unit named gets its base unit; one without a flow-out price flows out
     * at its buy price (as the flow-out list totals it).
     */
    public static void prepare(Product product) {
        if (product.getSdkProduct().getFlowOutPrice() == null) {
            product.getSdkProduct().setFlowOutPrice(product.getSdkProduct().getBuyPrice());
        }
        SdkProductUnit unit = product.getSdkProduct().getBaseUnit();
        if (product.getProductUnitName() == null && unit != null && unit.getSyncProductUnit() != null) {
            product.setProductUnitName(unit.getSyncProductUnit().getName());
            product.setProductUnitUid(unit.getSyncProductUnit().getUid());
        }
    }

    /**
     * True when the product's tags must be picked first: the tag page opens and its result brings
     * the product back; false when it is ready (the caller goes on with it).
     */
    public static boolean intercept(Activity activity, Product product, Callback callback) {
        if (!product.tagHas2Select()) {
            return false;
        }
        PayNavigator.openTagProduct(activity, product, ProductTagType.Companion.defaultType());
        return true;
    }
}
