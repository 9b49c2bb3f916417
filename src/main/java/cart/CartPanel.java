package cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.printer.config.AppState;
import checkout.CheckoutState;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import common.PayNavigator;

/**
 * The cart of the main screen: its lines with quantity and amount and the total, shown over the
 * screen, refreshed as the lines change; clears the cart and starts the checkout.
 */
public class CartPanel {
    protected final Activity activity;
    private Dialog dialog;
    private TextView totalTv;
    private final LinesAdapter adapter = new LinesAdapter();
    /** A checkout was started and has not come back yet. */
    private boolean processing;

    public CartPanel(Activity activity) {
        this.activity = activity;
    }

    /** Opens the panel over the screen. */
    public void show() {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(R.layout.cart_panel);
            ListView linesLv = dialog.findViewById(R.id.cart_lines_lv);
            linesLv.setAdapter(adapter);
            totalTv = dialog.findViewById(R.id.cart_total_tv);
            dialog.findViewById(R.id.cart_clear_btn).setOnClickListener(v -> clearAndBack());
            dialog.findViewById(R.id.cart_checkout_btn).setOnClickListener(v -> checkout());
        }
        refresh();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isProcessing() {
        return processing;
    }

    public void refresh() {
        refresh(false);
    }

    /** Shows the cart's lines and total as they are now; with an empty cart the panel closes. */
    public void refresh(boolean animate) {
        adapter.notifyDataSetChanged();
        if (totalTv != null) {
            totalTv.setText(activity.getString(R.string.cart_total,
                    AppState.session.sellingData.totalQty.stripTrailingZeros().toPlainString(),
                    AppState.session.sellingData.totalAmount.toPlainString()));
        }
        if (isShowing() && AppState.session.sellingData.products.isEmpty()) {
            dialog.dismiss();
        }
    }

    /** Empties the cart. */
    public void clear() {
        AppState.session.sellingData.products.clear();
        AppState.session.sellingData.cartProducts.clear();
        AppState.session.sellingData.selectedIndex = -1;
        AppState.session.recalculate();
        refresh();
        onCleared(false);
    }

    /** The panel's clear button: empties the cart; the screen may then go back. */
    public void clearAndBack() {
        clear();
    }

    /** Called after the cart was emptied; keepRefs: the sale's customer and the like stay. */
    public void onCleared(boolean keepRefs) {
    }

    /**
     * The sale is done with (hung): a checkout that did not come back is forgotten, a new empty
     * sale starts and the screen goes back to selling.
     */
    public void reset() {
        processing = false;
        CheckoutState.checkingOut = false;
        AppState.session.reset(false, "cart reset");
        clearAndBack();
    }

    /** Starts the checkout of the cart. */
    public void checkout() {
        if (AppState.session.sellingData.products.isEmpty()) {
            Toast.makeText(activity, R.string.car_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        processing = true;
        CheckoutState.checkingOut = true;
        if (isShowing()) {
            dialog.dismiss();
        }
        PayNavigator.openCheckout(activity);
    }

    /** The checkout came back (request 15): the panel is free again; a paid sale's customer does not stay for the next. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 15) {
            processing = false;
            CheckoutState.checkingOut = false;
            if (resultCode == Activity.RESULT_OK) {
                AppState.session.sellingData.customer = null;
                AppState.session.sellingData.customerDiscount = null;
            }
            refresh();
        }
    }

    /** A loading step ended (e.g. case products unpacked): stock and lines may have changed. */
    public void onLoadingEvent(LoadingEvent event) {
        if (event.getCallBackCode() != 0) {
            refresh();
        }
    }

    /** Hung orders changed (the cart hung or one restored into it). */
    public void onHangEvent(HangEvent event) {
        refresh();
    }

    private class LinesAdapter extends BaseAdapter {
        private List<Product> lines() {
            return AppState.session.sellingData.products;
        }

        @Override
        public int getCount() {
            return lines().size();
        }

        @Override
        public Object getItem(int position) {
            return lines().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.adapter_cart_line, parent, false);
            Product line = lines().get(position);
            ((TextView) view.findViewById(R.id.name_tv)).setText(line.getSdkProduct().getName());
            ((TextView) view.findViewById(R.id.cart_line_tv)).setText(activity.getString(R.string.cart_line,
                    line.getQty().stripTrailingZeros().toPlainString(),
                    line.getAmount() == null ? "0" : line.getAmount().toPlainString()));
            return view;
        }
    }
}
