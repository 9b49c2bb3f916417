package handler;

import app.printer.config.AppState;
import cn.valririo.www.mo.Product;

/** The end of the chain: the product goes into the cart. */
public class TailHandler extends StepHandler {
    @Override
    protected boolean onHandle(Product product) {
        AppState.session.addToCart(product);
        return true;
    }
}
