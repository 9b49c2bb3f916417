package handler;

import app.printer.config.AppState;
import cn.valririo.www.mo.Product;

/** Asks once per sale whether an ex product is used, before the first one is added. */
public abstract class ExProductHandler extends StepHandler {
    @Override
    protected boolean applies(Product product) {
        return AppState.session.sellingData.exProductChoice == 0 && AppState.session.isExProduct(product.getSdkProduct());
    }
}
