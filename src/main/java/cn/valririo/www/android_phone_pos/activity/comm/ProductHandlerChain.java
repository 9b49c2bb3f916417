package cn.valririo.www.android_phone_pos.activity.comm;

import cn.valririo.www.mo.Product;
import handler.StepHandler;

/** Runs picked or scanned products through the steps that lead into the cart. */
public interface ProductHandlerChain {
    void handleProduct(Product product);

    void addStep(StepHandler step);
}
