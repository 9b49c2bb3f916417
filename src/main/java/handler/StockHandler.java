package handler;

import app.printer.config.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.ProductStockCheckResult;

/**
 * When the store does not sell below zero stock (user option stockBelowZero set), checks that
 * the stock covers the cart's quantity of the product plus this one; a shortage goes to
 * onStockNotEnough, which returns true when it took the product over (stopping the chain).
 */
public abstract class StockHandler extends StepHandler {
    @Override
    protected boolean applies(Product product) {
        return AppState.userOption != null && AppState.userOption.getStockBelowZero() != 0;
    }

    @Override
    protected boolean onHandle(Product product) {
        if (AppState.session.isStockEnough(product)) {
            return true;
        }
        return !onStockNotEnough(product, new ProductStockCheckResult(false));
    }

    public abstract boolean onStockNotEnough(Product product, ProductStockCheckResult stockCheckResult);
}
