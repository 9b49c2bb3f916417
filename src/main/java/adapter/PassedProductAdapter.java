/*
 * PassedProductAdapter lists Product rows, showing the SDK product's name and its sell price
 * formatted by NumberUtil.formatPrice.
 */
package adapter;

import android.content.Context;

import java.util.List;

import app.main.ui.OrderListener;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;

/** The products the customer's pass cards cover (the virtual category -997). */
public class PassedProductAdapter extends OrderRowsAdapter<Product> {
    public PassedProductAdapter(Context context, List<Product> products, OrderListener listener) {
        super(context, products, listener);
    }

    @Override
    String name(Product product) {
        return product.getSdkProduct().getName();
    }

    @Override
    String price(Product product) {
        // The SDK sell price is shown, so any price change made in the cart does not appear here.
        return NumberUtil.formatPrice(product.getSdkProduct().getSellPrice());
    }
}
