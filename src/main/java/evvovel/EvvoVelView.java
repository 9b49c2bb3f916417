package evvovel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppState;
import checkout.CheckoutDialog;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;

/** The Chinese-food (EvvoVel) ordering view: the dishes ordered so far, in place of the product lists. */
public class EvvoVelView extends CheckoutDialog {
    private final ListView ordersLv;
    private final ArrayAdapter<String> ordersAdapter;

    public EvvoVelView(Activity activity, View rootView) {
        super(rootView);
        ordersLv = new ListView(activity);
        ordersAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        ordersLv.setAdapter(ordersAdapter);
        ((ViewGroup) rootView).addView(ordersLv);
    }

    @Override
    public void refresh() {
        List<String> lines = new ArrayList<>();
        for (Product product : AppState.session.sellingData.products) {
            lines.add(product.getSdkProduct().getName() + " x" + NumberUtil.formatQuantity(product.getQty()));
        }
        ordersAdapter.clear();
        ordersAdapter.addAll(lines);
    }
}
