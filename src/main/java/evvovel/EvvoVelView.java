package evvovel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import app.printer.config.AppState;
import checkout.CheckoutDialog;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import evvovel.adapter.EvvoVelPopShoppingCarAdapter;

/** The Chinese-food (EvvoVel) ordering view: the dishes ordered so far, in place of the product lists. */
public class EvvoVelView extends CheckoutDialog {
    private final Activity activity;
    private final ListView ordersLv;

    public EvvoVelView(Activity activity, View rootView) {
        super(rootView);
        this.activity = activity;
        ordersLv = new ListView(activity);
        ((ViewGroup) rootView).addView(ordersLv);
    }

    /** The list follows the cart from now on (every calculated cart). */
    @Override
    public void init() {
        BusProvider.getInstance().register(this);
        super.init();
    }

    /**
     * The order list shows the cart as it is now, one row a line: the cart's rows as groups
     * (AppState.session.groupProducts), which the list's adapter copies when it is made.
     */
    @Override
    public void refresh() {
        AppState.session.groupProducts.clear();
        for (Product line : AppState.session.sellingData.products) {
            GroupProduct group = new GroupProduct();
            group.setMainProduct(line);
            AppState.session.groupProducts.add(group);
        }
        ordersLv.setAdapter(new EvvoVelPopShoppingCarAdapter(activity, 0));
    }

    @Subscribe
    @Override
    public void onCaculateEvent(CaculateEvent event) {
        refresh();
    }

    @Override
    public void release() {
        BusProvider.getInstance().unregister(this);
        super.release();
    }
}
