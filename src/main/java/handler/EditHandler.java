package handler;

import cn.valririo.www.mo.Product;

/** A product that has no sell price cannot be sold: it opens the product editor first. */
public abstract class EditHandler extends StepHandler {
    @Override
    protected boolean applies(Product product) {
        return product.getSdkProduct().getSellPrice() == null;
    }
}
