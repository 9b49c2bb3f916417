package handler;

import app.printer.config.AppState;
import cn.valririo.www.mo.Product;

/** Gives a product that comes without a quantity the default one. */
public abstract class FirstHandler extends StepHandler {
    @Override
    protected boolean onHandle(Product product) {
        if (product.getQty() == null) {
            product.setQty(AppState.getDefaultQty(product.getSdkProduct()));
        }
        return true;
    }
}
