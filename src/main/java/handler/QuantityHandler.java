package handler;

import cn.valririo.www.mo.Product;

/** A product without a usable quantity (none, or not above zero) asks for one first. */
public abstract class QuantityHandler extends StepHandler {
    @Override
    protected boolean applies(Product product) {
        return product.getQty() == null || product.getQty().signum() <= 0;
    }
}
