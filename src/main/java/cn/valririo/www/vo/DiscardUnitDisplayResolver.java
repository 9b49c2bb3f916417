package cn.valririo.www.vo;

import cn.valririo.www.mo.Product;

/** The name of the unit a discard line is counted in. */
public class DiscardUnitDisplayResolver {

    /** The line's unit among its product's units, else the product's base unit; "" without a product. */
    public static String resolveUnitName(DiscardItem item) {
        Product product = item.getProduct();
        if (product == null) {
            return "";
        }
        if (product.getSdkProduct().getSdkProductUnits() != null && item.getProductUnitUid() != null) {
            for (SdkProductUnit unit : product.getSdkProduct().getSdkProductUnits()) {
                if (unit.getUid() == item.getProductUnitUid() && unit.getSyncProductUnit() != null) {
                    return unit.getSyncProductUnit().getName();
                }
            }
        }
        String baseUnitName = product.getSdkProduct().getBaseUnitName();
        return baseUnitName == null ? "" : baseUnitName;
    }
}
