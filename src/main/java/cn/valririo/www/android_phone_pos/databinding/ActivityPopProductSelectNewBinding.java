/*
 * Holds typed references to the views of the product-selection popup layout, so callers use fields
 * instead of repeated id lookups. Either inflate overload builds
 * R.layout.activity_pop_product_select_new and passes its root to bind. bind looks up each
 * required child by id in a fixed order and hands all of them to the private constructor. A
 * missing child stops bind with a NullPointerException naming that id, so every instance that
 * exists has every field set. The color and size section is held as its own
 * IncludeItemColorSizeBinding rather than as a plain view.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.view.CustomNetworkImageView;

import me.grantland.widget.AutofitTextView;

/**
 * Instances never change after binding: every field is final and set once by the private
 * constructor, and only bind calls that constructor.
 */
public final class ActivityPopProductSelectNewBinding implements ViewBinding {
    /**
     * The inflated layout root, exposed through getRoot; bind casts it to LinearLayout, so a root
     * of any other class cannot produce an instance.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView addIv;

    @NonNull
    public final Button chooseBtn;

    @NonNull
    public final ImageView closeIv;

    /**
     * A nested binding object rather than a view; the views inside the included color/size layout
     * are reached through its own fields.
     */
    @NonNull
    public final IncludeItemColorSizeBinding colorSizeLl;

    @NonNull
    public final TextView currentPriceTv;

    @NonNull
    public final AppCompatTextView editTv;

    @NonNull
    public final ImageView funAddIv;

    @NonNull
    public final LinearLayout funBottomLl;

    @NonNull
    public final LinearLayout funLl;

    @NonNull
    public final LinearLayout funPriceLl;

    @NonNull
    public final TextView funPriceTipTv;

    @NonNull
    public final EditText funPriceTv;

    @NonNull
    public final EditText funQtyEt;

    @NonNull
    public final LinearLayout funQtyLl;

    @NonNull
    public final TextView funQtyTitleTv;

    @NonNull
    public final LinearLayout funSubtotalLl;

    @NonNull
    public final ImageView funSubtractIv;

    @NonNull
    public final LinearLayout funSupplierLl;

    @NonNull
    public final TextView goodsNoTv;

    @NonNull
    public final LinearLayout guiderLl;

    @NonNull
    public final CustomNetworkImageView image;

    @NonNull
    public final AutofitTextView nameTv;

    @NonNull
    public final Button okBtn;

    @NonNull
    public final TextView oldPriceTv;

    @NonNull
    public final LinearLayout productDiscountLl;

    @NonNull
    public final EditText qtyEt;

    @NonNull
    public final LinearLayout qtyLl;

    @NonNull
    public final LinearLayout remarkLl;

    @NonNull
    public final LinearLayout saleBottomLl;

    /**
     * Held as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View saleDv;

    @NonNull
    public final LinearLayout saleLl;

    @NonNull
    public final LinearLayout salePriceLl;

    @NonNull
    public final TextView selectTagTv;

    @NonNull
    public final TextView sellPriceTimeUnitTv;

    @NonNull
    public final LinearLayout stockLl;

    @NonNull
    public final TextView stockTv;

    @NonNull
    public final TextView subtotalTv;

    @NonNull
    public final ImageView subtractIv;

    /**
     * Like saleDv, typed only as View, so no subclass methods are reachable without a cast.
     */
    @NonNull
    public final View supplierDv;

    @NonNull
    public final TextView supplierTv;

    /**
     * This binding only stores the reference and sets nothing on the RecyclerView, such as an
     * adapter.
     */
    @NonNull
    public final RecyclerView tagRcv;

    @NonNull
    public final TextView totalAmountTv;

    /**
     * Private, so bind is the only way to build an instance, which means each argument was already
     * found and is non-null; the constructor itself only stores the references and checks nothing.
     */
    private ActivityPopProductSelectNewBinding(@NonNull LinearLayout rootView, @NonNull ImageView addIv,
            @NonNull Button chooseBtn, @NonNull ImageView closeIv,
            @NonNull IncludeItemColorSizeBinding colorSizeLl, @NonNull TextView currentPriceTv,
            @NonNull AppCompatTextView editTv, @NonNull ImageView funAddIv, @NonNull LinearLayout funBottomLl,
            @NonNull LinearLayout funLl, @NonNull LinearLayout funPriceLl, @NonNull TextView funPriceTipTv,
            @NonNull EditText funPriceTv, @NonNull EditText funQtyEt, @NonNull LinearLayout funQtyLl,
            @NonNull TextView funQtyTitleTv, @NonNull LinearLayout funSubtotalLl,
            @NonNull ImageView funSubtractIv, @NonNull LinearLayout funSupplierLl,
            @NonNull TextView goodsNoTv, @NonNull LinearLayout guiderLl,
            @NonNull CustomNetworkImageView image, @NonNull AutofitTextView nameTv,
            @NonNull Button okBtn, @NonNull TextView oldPriceTv,
            @NonNull LinearLayout productDiscountLl, @NonNull EditText qtyEt,
            @NonNull LinearLayout qtyLl, @NonNull LinearLayout remarkLl,
            @NonNull LinearLayout saleBottomLl, @NonNull View saleDv,
            @NonNull LinearLayout saleLl, @NonNull LinearLayout salePriceLl,
            @NonNull TextView selectTagTv, @NonNull TextView sellPriceTimeUnitTv,
            @NonNull LinearLayout stockLl, @NonNull TextView stockTv,
            @NonNull TextView subtotalTv, @NonNull ImageView subtractIv,
            @NonNull View supplierDv, @NonNull TextView supplierTv,
            @NonNull RecyclerView tagRcv, @NonNull TextView totalAmountTv) {
        this.rootView = rootView;
        this.addIv = addIv;
        this.chooseBtn = chooseBtn;
        this.closeIv = closeIv;
        this.colorSizeLl = colorSizeLl;
        this.currentPriceTv = currentPriceTv;
        this.editTv = editTv;
        this.funAddIv = funAddIv;
        this.funBottomLl = funBottomLl;
        this.funLl = funLl;
        this.funPriceLl = funPriceLl;
        this.funPriceTipTv = funPriceTipTv;
        this.funPriceTv = funPriceTv;
        this.funQtyEt = funQtyEt;
        this.funQtyLl = funQtyLl;
        this.funQtyTitleTv = funQtyTitleTv;
        this.funSubtotalLl = funSubtotalLl;
        this.funSubtractIv = funSubtractIv;
        this.funSupplierLl = funSupplierLl;
        this.goodsNoTv = goodsNoTv;
        this.guiderLl = guiderLl;
        this.image = image;
        this.nameTv = nameTv;
        this.okBtn = okBtn;
        this.oldPriceTv = oldPriceTv;
        this.productDiscountLl = productDiscountLl;
        this.qtyEt = qtyEt;
        this.qtyLl = qtyLl;
        this.remarkLl = remarkLl;
        this.saleBottomLl = saleBottomLl;
        this.saleDv = saleDv;
        this.saleLl = saleLl;
        this.salePriceLl = salePriceLl;
        this.selectTagTv = selectTagTv;
        this.sellPriceTimeUnitTv = sellPriceTimeUnitTv;
        this.stockLl = stockLl;
        this.stockTv = stockTv;
        this.subtotalTv = subtotalTv;
        this.subtractIv = subtractIv;
        this.supplierDv = supplierDv;
        this.supplierTv = supplierTv;
        this.tagRcv = tagRcv;
        this.totalAmountTv = totalAmountTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Resolves every required child under rootView by id, stopping at the first one missing, and
     * builds the binding from them. The lookup order decides which id is reported when several are
     * absent. With add_iv present and both choose_btn and close_iv missing, id still holds
     * R.id.choose_btn at the break, so only that name appears in the message. A root that is not a
     * LinearLayout passes all lookups and then fails with ClassCastException at the constructor
     * call.
     */
    @NonNull
    public static ActivityPopProductSelectNewBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each lookup assigns id before searching, so on any break id names exactly the view that
        // was not found.
        missingId: {
            id = R.id.add_iv;
            // findChildViewById returns null when no descendant has the id, which leads to the
            // break. A view of the wrong class under the id instead fails the implicit cast with
            // ClassCastException, and no break happens.
            ImageView addIv = ViewBindings.findChildViewById(rootView, id);
            if (addIv == null) {
                break missingId;
            }

            id = R.id.choose_btn;
            Button chooseBtn = ViewBindings.findChildViewById(rootView, id);
            if (chooseBtn == null) {
                break missingId;
            }

            id = R.id.close_iv;
            ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
            if (closeIv == null) {
                break missingId;
            }

            id = R.id.color_size_ll;
            View colorSizeLl = ViewBindings.findChildViewById(rootView, id);
            if (colorSizeLl == null) {
                break missingId;
            }
            // The include is bound as soon as its root is found, so any checks in
            // IncludeItemColorSizeBinding.bind run here, before current_price_tv is looked up.
            IncludeItemColorSizeBinding bindingColorSizeLl = IncludeItemColorSizeBinding.bind(colorSizeLl);

            id = R.id.current_price_tv;
            TextView currentPriceTv = ViewBindings.findChildViewById(rootView, id);
            if (currentPriceTv == null) {
                break missingId;
            }

            id = R.id.edit_tv;
            AppCompatTextView editTv = ViewBindings.findChildViewById(rootView, id);
            if (editTv == null) {
                break missingId;
            }

            id = R.id.fun_add_iv;
            ImageView funAddIv = ViewBindings.findChildViewById(rootView, id);
            if (funAddIv == null) {
                break missingId;
            }

            id = R.id.fun_bottom_ll;
            LinearLayout funBottomLl = ViewBindings.findChildViewById(rootView, id);
            if (funBottomLl == null) {
                break missingId;
            }

            id = R.id.fun_ll;
            LinearLayout funLl = ViewBindings.findChildViewById(rootView, id);
            if (funLl == null) {
                break missingId;
            }

            id = R.id.fun_price_ll;
            LinearLayout funPriceLl = ViewBindings.findChildViewById(rootView, id);
            if (funPriceLl == null) {
                break missingId;
            }

            id = R.id.fun_price_tip_tv;
            TextView funPriceTipTv = ViewBindings.findChildViewById(rootView, id);
            if (funPriceTipTv == null) {
                break missingId;
            }

            id = R.id.fun_price_tv;
            EditText funPriceTv = ViewBindings.findChildViewById(rootView, id);
            if (funPriceTv == null) {
                break missingId;
            }

            id = R.id.fun_qty_et;
            EditText funQtyEt = ViewBindings.findChildViewById(rootView, id);
            if (funQtyEt == null) {
                break missingId;
            }

            id = R.id.fun_qty_ll;
            LinearLayout funQtyLl = ViewBindings.findChildViewById(rootView, id);
            if (funQtyLl == null) {
                break missingId;
            }

            id = R.id.fun_qty_title_tv;
            TextView funQtyTitleTv = ViewBindings.findChildViewById(rootView, id);
            if (funQtyTitleTv == null) {
                break missingId;
            }

            id = R.id.fun_subtotal_ll;
            LinearLayout funSubtotalLl = ViewBindings.findChildViewById(rootView, id);
            if (funSubtotalLl == null) {
                break missingId;
            }

            id = R.id.fun_subtract_iv;
            ImageView funSubtractIv = ViewBindings.findChildViewById(rootView, id);
            if (funSubtractIv == null) {
                break missingId;
            }

            id = R.id.fun_supplier_ll;
            LinearLayout funSupplierLl = ViewBindings.findChildViewById(rootView, id);
            if (funSupplierLl == null) {
                break missingId;
            }

            id = R.id.goods_no_tv;
            TextView goodsNoTv = ViewBindings.findChildViewById(rootView, id);
            if (goodsNoTv == null) {
                break missingId;
            }

            id = R.id.guider_ll;
            LinearLayout guiderLl = ViewBindings.findChildViewById(rootView, id);
            if (guiderLl == null) {
                break missingId;
            }

            // This id is taken from the Lottie library's R class instead of the app's own R; the
            // lookup still searches under rootView like every other one.
            id = com.airbnb.lottie.R.id.image;
            CustomNetworkImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.name_tv;
            AutofitTextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.ok_btn;
            Button okBtn = ViewBindings.findChildViewById(rootView, id);
            if (okBtn == null) {
                break missingId;
            }

            id = R.id.old_price_tv;
            TextView oldPriceTv = ViewBindings.findChildViewById(rootView, id);
            if (oldPriceTv == null) {
                break missingId;
            }

            id = R.id.product_discount_ll;
            LinearLayout productDiscountLl = ViewBindings.findChildViewById(rootView, id);
            if (productDiscountLl == null) {
                break missingId;
            }

            id = R.id.qty_et;
            EditText qtyEt = ViewBindings.findChildViewById(rootView, id);
            if (qtyEt == null) {
                break missingId;
            }

            id = R.id.qty_ll;
            LinearLayout qtyLl = ViewBindings.findChildViewById(rootView, id);
            if (qtyLl == null) {
                break missingId;
            }

            id = R.id.remark_ll;
            LinearLayout remarkLl = ViewBindings.findChildViewById(rootView, id);
            if (remarkLl == null) {
                break missingId;
            }

            id = R.id.sale_bottom_ll;
            LinearLayout saleBottomLl = ViewBindings.findChildViewById(rootView, id);
            if (saleBottomLl == null) {
                break missingId;
            }

            id = R.id.sale_dv;
            View saleDv = ViewBindings.findChildViewById(rootView, id);
            if (saleDv == null) {
                break missingId;
            }

            id = R.id.sale_ll;
            LinearLayout saleLl = ViewBindings.findChildViewById(rootView, id);
            if (saleLl == null) {
                break missingId;
            }

            id = R.id.sale_price_ll;
            LinearLayout salePriceLl = ViewBindings.findChildViewById(rootView, id);
            if (salePriceLl == null) {
                break missingId;
            }

            id = R.id.select_tag_tv;
            TextView selectTagTv = ViewBindings.findChildViewById(rootView, id);
            if (selectTagTv == null) {
                break missingId;
            }

            id = R.id.sell_price_time_unit_tv;
            TextView sellPriceTimeUnitTv = ViewBindings.findChildViewById(rootView, id);
            if (sellPriceTimeUnitTv == null) {
                break missingId;
            }

            id = R.id.stock_ll;
            LinearLayout stockLl = ViewBindings.findChildViewById(rootView, id);
            if (stockLl == null) {
                break missingId;
            }

            id = R.id.stock_tv;
            TextView stockTv = ViewBindings.findChildViewById(rootView, id);
            if (stockTv == null) {
                break missingId;
            }

            id = R.id.subtotal_tv;
            TextView subtotalTv = ViewBindings.findChildViewById(rootView, id);
            if (subtotalTv == null) {
                break missingId;
            }

            id = R.id.subtract_iv;
            ImageView subtractIv = ViewBindings.findChildViewById(rootView, id);
            if (subtractIv == null) {
                break missingId;
            }

            id = R.id.supplier_dv;
            View supplierDv = ViewBindings.findChildViewById(rootView, id);
            if (supplierDv == null) {
                break missingId;
            }

            id = R.id.supplier_tv;
            TextView supplierTv = ViewBindings.findChildViewById(rootView, id);
            if (supplierTv == null) {
                break missingId;
            }

            id = R.id.tag_rcv;
            RecyclerView tagRcv = ViewBindings.findChildViewById(rootView, id);
            if (tagRcv == null) {
                break missingId;
            }

            id = R.id.total_amount_tv;
            TextView totalAmountTv = ViewBindings.findChildViewById(rootView, id);
            if (totalAmountTv == null) {
                break missingId;
            }

            // Reached only when all required views were found; the binding of the include, not the
            // raw included view, is what gets passed for colorSizeLl.
            return new ActivityPopProductSelectNewBinding((LinearLayout) rootView, addIv, chooseBtn,
                    closeIv, bindingColorSizeLl, currentPriceTv, editTv, funAddIv, funBottomLl,
                    funLl, funPriceLl, funPriceTipTv, funPriceTv, funQtyEt, funQtyLl, funQtyTitleTv,
                    funSubtotalLl, funSubtractIv, funSupplierLl, goodsNoTv, guiderLl, image,
                    nameTv, okBtn, oldPriceTv, productDiscountLl, qtyEt, qtyLl, remarkLl,
                    saleBottomLl, saleDv, saleLl, salePriceLl, selectTagTv, sellPriceTimeUnitTv,
                    stockLl, stockTv, subtotalTv, subtractIv, supplierDv, supplierTv, tagRcv,
                    totalAmountTv);
        }
        // Reached only through a break. getResourceName expands the id into its full
        // package:type/entry name, so a missing total_amount_tv gives a name ending in
        // id/total_amount_tv.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is an unchecked NullPointerException, so callers are not forced to declare
        // or catch it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityPopProductSelectNewBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached layout: with no parent, the inflater has no parent layout params to
        // apply, and the root is not added to any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPopProductSelectNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build the root's layout params for that
        // parent type. Attaching is left to addView below, which throws NullPointerException when
        // attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.activity_pop_product_select_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so a missing required view is reported only after root has
        // already been added to parent.
        return bind(root);
    }
}
