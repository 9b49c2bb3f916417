/*
 * Binds the views of the multi-check data collection popup to typed fields: a LinearLayout holding
 * a title bar, a product image, text views, an input with unit views, two mode buttons and amount
 * text views. inflate creates the popup from pop_multi_check_data_collect and passes the root to
 * bind. bind finds every required child in order and calls the private constructor. Unlike
 * ActivityHistoryOrderDetailBinding, the title_bar here is bound directly as a RelativeLayout
 * rather than through a nested binding.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.view.CustomNetworkImageView;

/** Holds the views of pop_multi_check_data_collect; rootLl is the root itself. */
public final class PopMultiCheckDataCollectBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Assigned from rootView in the constructor rather than looked up, since findChildViewById
     * searches only below the root and could never return the root itself.
     */
    @NonNull
    public final LinearLayout rootLl;

    @NonNull
    public final RelativeLayout titleBar;

    @NonNull
    public final CustomNetworkImageView productIv;

    @NonNull
    public final TextView nameTv;

    @NonNull
    public final TextView barcodeTv;

    @NonNull
    public final TextView stockTv;

    @NonNull
    public final TextView checkedQtyTv;

    @NonNull
    public final TextView inputTv;

    @NonNull
    public final TextView unitTv;

    /**
     * Typed as a plain View, so any view class under unit_dv is accepted.
     */
    @NonNull
    public final View unitDv;

    @NonNull
    public final ImageView unitArrow;

    @NonNull
    public final LinearLayout modeLl;

    @NonNull
    public final Button addModeBtn;

    @NonNull
    public final Button setModeBtn;

    @NonNull
    public final TextView sellAmountTv;

    @NonNull
    public final TextView buyAmountTv;

    /**
     * Private, so bind is its only caller. There is no rootLl parameter; rootLl is taken from
     * rootView. Most parameters after productIv are TextViews, so a swapped argument in bind still
     * compiles.
     */
    private PopMultiCheckDataCollectBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout titleBar, @NonNull CustomNetworkImageView productIv, @NonNull TextView nameTv, @NonNull TextView barcodeTv, @NonNull TextView stockTv, @NonNull TextView checkedQtyTv, @NonNull TextView inputTv, @NonNull TextView unitTv, @NonNull View unitDv, @NonNull ImageView unitArrow, @NonNull LinearLayout modeLl, @NonNull Button addModeBtn, @NonNull Button setModeBtn, @NonNull TextView sellAmountTv, @NonNull TextView buyAmountTv) {
        this.rootView = rootView;
        this.rootLl = rootView;
        this.titleBar = titleBar;
        this.productIv = productIv;
        this.nameTv = nameTv;
        this.barcodeTv = barcodeTv;
        this.stockTv = stockTv;
        this.checkedQtyTv = checkedQtyTv;
        this.inputTv = inputTv;
        this.unitTv = unitTv;
        this.unitDv = unitDv;
        this.unitArrow = unitArrow;
        this.modeLl = modeLl;
        this.addModeBtn = addModeBtn;
        this.setModeBtn = setModeBtn;
        this.sellAmountTv = sellAmountTv;
        this.buyAmountTv = buyAmountTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopMultiCheckDataCollectBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // Lookups run in this order and the first null ends them, so with both title_bar and
            // buy_amount_tv absent, title_bar is the one reported.
            id = R.id.title_bar;
            RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.product_iv;
            CustomNetworkImageView productIv = ViewBindings.findChildViewById(rootView, id);
            if (productIv == null) {
                break missingId;
            }

            id = R.id.name_tv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.barcode_tv;
            TextView barcodeTv = ViewBindings.findChildViewById(rootView, id);
            if (barcodeTv == null) {
                break missingId;
            }

            id = R.id.stock_tv;
            TextView stockTv = ViewBindings.findChildViewById(rootView, id);
            if (stockTv == null) {
                break missingId;
            }

            id = R.id.checked_qty_tv;
            TextView checkedQtyTv = ViewBindings.findChildViewById(rootView, id);
            if (checkedQtyTv == null) {
                break missingId;
            }

            id = R.id.input_tv;
            TextView inputTv = ViewBindings.findChildViewById(rootView, id);
            if (inputTv == null) {
                break missingId;
            }

            // This id is unitTv in camel case, unlike the snake_case ids around it, so the layout
            // must declare it with exactly that spelling.
            id = R.id.unitTv;
            TextView unitTv = ViewBindings.findChildViewById(rootView, id);
            if (unitTv == null) {
                break missingId;
            }

            id = R.id.unit_dv;
            View unitDv = ViewBindings.findChildViewById(rootView, id);
            if (unitDv == null) {
                break missingId;
            }

            id = R.id.unit_arrow;
            ImageView unitArrow = ViewBindings.findChildViewById(rootView, id);
            if (unitArrow == null) {
                break missingId;
            }

            id = R.id.mode_ll;
            LinearLayout modeLl = ViewBindings.findChildViewById(rootView, id);
            if (modeLl == null) {
                break missingId;
            }

            id = R.id.add_mode_btn;
            Button addModeBtn = ViewBindings.findChildViewById(rootView, id);
            if (addModeBtn == null) {
                break missingId;
            }

            id = R.id.set_mode_btn;
            Button setModeBtn = ViewBindings.findChildViewById(rootView, id);
            if (setModeBtn == null) {
                break missingId;
            }

            id = R.id.sell_amount_tv;
            TextView sellAmountTv = ViewBindings.findChildViewById(rootView, id);
            if (sellAmountTv == null) {
                break missingId;
            }

            id = R.id.buy_amount_tv;
            TextView buyAmountTv = ViewBindings.findChildViewById(rootView, id);
            if (buyAmountTv == null) {
                break missingId;
            }

            // Reached only when all fifteen child lookups succeed; the LinearLayout cast of
            // rootView is the final check.
            return new PopMultiCheckDataCollectBinding((LinearLayout) rootView, titleBar, productIv, nameTv, barcodeTv, stockTv, checkedQtyTv, inputTv, unitTv, unitDv, unitArrow, modeLl, addModeBtn, setModeBtn, sellAmountTv, buyAmountTv);
        }
        // Runs only after a break. id still holds the failed lookup's id, and getResourceName
        // turns it into the qualified name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PopMultiCheckDataCollectBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, no layout params come from a parent and nothing is attached; the
        // caller places the returned root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopMultiCheckDataCollectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind gets the popup's own root. With attachToParent true, parent
        // must be non-null, as addView is called on it directly.
        View root = inflater.inflate(R.layout.pop_multi_check_data_collect, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
