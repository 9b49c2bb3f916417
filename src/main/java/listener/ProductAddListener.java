package listener;

import app.printer.config.AppState;
import cn.valririo.www.mo.Product;
import handler.StepHandler;

/** A last step that adds the product to the cart and then tells the screen (onProductAdded). */
public abstract class ProductAddListener extends StepHandler {
    @Override
    protected boolean onHandle(Product product) {
        return onProductAdded(product);
    }

    public boolean onProductAdded(Product product) {
        AppState.session.addToCart(product);
        return true;
    }
}
