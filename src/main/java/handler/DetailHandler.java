package handler;

import checkout.CheckoutState;
import cn.valririo.www.mo.Product;

/** In detail mode a product opens its detail page instead of going straight into the cart. */
public abstract class DetailHandler extends StepHandler {
    @Override
    protected boolean applies(Product product) {
        return CheckoutState.shouldShowProductDetail();
    }
}
