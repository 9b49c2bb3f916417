/*
 * Binds the views of the order-history detail screen to typed fields, so callers need no lookups
 * of their own. Either inflate overload inflates activity_history_order_detail and hands the root
 * to bind. bind finds every required child by id in a fixed order, then passes them all to the
 * private constructor. The nested title bar is wrapped in its own TitleBarBinding. The binding
 * holds nothing beyond these final references, and getRoot returns the same LinearLayout that bind
 * received, so the caller attaches that root unless inflate is asked to.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * View binding of layout activity_history_order_detail: a finished sale's ticket in the order history.
 * Built only by bind or inflate, so every field is set once one exists.
 */
public final class ActivityHistoryOrderDetailBinding implements ViewBinding {
    /**
     * Returned only through getRoot. bind casts whatever view it receives to LinearLayout, so a
     * layout whose root is another type fails there with a ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public field is fixed when the binding is built and keeps pointing at the same view
     * object for the binding's lifetime, so callers change these views in place rather than
     * replacing them.
     */
    @NonNull
    public final TextView amountTv;

    @NonNull
    public final LinearLayout customerLl;

    @NonNull
    public final TextView customerTv;

    @NonNull
    public final TextView discountTv;

    @NonNull
    public final LinearLayout exceptionLl;

    @NonNull
    public final LinearLayout extraInfoLl;

    @NonNull
    public final LinearLayout gratuityLl;

    @NonNull
    public final TextView gratuityTv;

    @NonNull
    public final LinearLayout operateLl;

    @NonNull
    public final ListView paymentLv;

    @NonNull
    public final Button printBtn;

    @NonNull
    public final TextView qtyTv;

    @NonNull
    public final Button queryBtn;

    @NonNull
    public final TextView realTakeLabelTv;

    @NonNull
    public final TextView realTakeTv;

    @NonNull
    public final Button refundBtn;

    @NonNull
    public final TextView remarkTv;

    @NonNull
    public final Button reuseBtn;

    @NonNull
    public final Button reverseBtn;

    @NonNull
    public final LinearLayout serviceFeeLl;

    @NonNull
    public final TextView serviceFeeTv;

    @NonNull
    public final LinearLayout shippingFeeLl;

    @NonNull
    public final TextView shippingFeeTv;

    @NonNull
    public final LinearLayout surchargeLl;

    @NonNull
    public final TextView surchargeTv;

    @NonNull
    public final TextView tableNoTv;

    @NonNull
    public final LinearLayout taxLl;

    @NonNull
    public final TextView taxTv;

    @NonNull
    public final ExpandableListView ticketElv;

    /**
     * A nested binding rather than a view: it wraps the included title bar layout, so that
     * layout's views are reached through titleBar instead of through direct fields here.
     */
    @NonNull
    public final TitleBarBinding titleBar;

    @NonNull
    public final TextView totalAmountTv;

    /**
     * Private, so bind is the only caller. Many parameters share a type, such as the TextViews
     * amountTv, customerTv and discountTv, so a swapped argument in bind still compiles and
     * silently binds the wrong view; the argument list in bind must keep exactly this order.
     */
    private ActivityHistoryOrderDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView amountTv, @NonNull LinearLayout customerLl, @NonNull TextView customerTv, @NonNull TextView discountTv, @NonNull LinearLayout exceptionLl, @NonNull LinearLayout extraInfoLl, @NonNull LinearLayout gratuityLl, @NonNull TextView gratuityTv, @NonNull LinearLayout operateLl, @NonNull ListView paymentLv, @NonNull Button printBtn, @NonNull TextView qtyTv, @NonNull Button queryBtn, @NonNull TextView realTakeLabelTv, @NonNull TextView realTakeTv, @NonNull Button refundBtn, @NonNull TextView remarkTv, @NonNull Button reuseBtn, @NonNull Button reverseBtn, @NonNull LinearLayout serviceFeeLl, @NonNull TextView serviceFeeTv, @NonNull LinearLayout shippingFeeLl, @NonNull TextView shippingFeeTv, @NonNull LinearLayout surchargeLl, @NonNull TextView surchargeTv, @NonNull TextView tableNoTv, @NonNull LinearLayout taxLl, @NonNull TextView taxTv, @NonNull ExpandableListView ticketElv, @NonNull TitleBarBinding titleBar, @NonNull TextView totalAmountTv) {
        this.rootView = rootView;
        this.amountTv = amountTv;
        this.customerLl = customerLl;
        this.customerTv = customerTv;
        this.discountTv = discountTv;
        this.exceptionLl = exceptionLl;
        this.extraInfoLl = extraInfoLl;
        this.gratuityLl = gratuityLl;
        this.gratuityTv = gratuityTv;
        this.operateLl = operateLl;
        this.paymentLv = paymentLv;
        this.printBtn = printBtn;
        this.qtyTv = qtyTv;
        this.queryBtn = queryBtn;
        this.realTakeLabelTv = realTakeLabelTv;
        this.realTakeTv = realTakeTv;
        this.refundBtn = refundBtn;
        this.remarkTv = remarkTv;
        this.reuseBtn = reuseBtn;
        this.reverseBtn = reverseBtn;
        this.serviceFeeLl = serviceFeeLl;
        this.serviceFeeTv = serviceFeeTv;
        this.shippingFeeLl = shippingFeeLl;
        this.shippingFeeTv = shippingFeeTv;
        this.surchargeLl = surchargeLl;
        this.surchargeTv = surchargeTv;
        this.tableNoTv = tableNoTv;
        this.taxLl = taxLl;
        this.taxTv = taxTv;
        this.ticketElv = ticketElv;
        this.titleBar = titleBar;
        this.totalAmountTv = totalAmountTv;
    }

    /**
     * Narrows the View return type of ViewBinding to LinearLayout, so callers can use LinearLayout
     * methods on the root without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each view under rootView; the first one missing is named in the NullPointerException. */
    @NonNull
    public static ActivityHistoryOrderDetailBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so that after any break it still holds the id whose
        // lookup just failed; each step reassigns it before searching.
        int id;
        missingId: {
            // Lookups run in this fixed order and stop at the first null, so only the earliest
            // missing view is reported: with both amount_tv and tax_tv absent, the exception names
            // amount_tv.
            id = R.id.amount_tv;
            TextView amountTv = ViewBindings.findChildViewById(rootView, id);
            if (amountTv == null) {
                break missingId;
            }

            id = R.id.customer_ll;
            LinearLayout customerLl = ViewBindings.findChildViewById(rootView, id);
            if (customerLl == null) {
                break missingId;
            }

            id = R.id.customer_tv;
            TextView customerTv = ViewBindings.findChildViewById(rootView, id);
            if (customerTv == null) {
                break missingId;
            }

            id = R.id.discount_tv;
            TextView discountTv = ViewBindings.findChildViewById(rootView, id);
            if (discountTv == null) {
                break missingId;
            }

            id = R.id.exception_ll;
            LinearLayout exceptionLl = ViewBindings.findChildViewById(rootView, id);
            if (exceptionLl == null) {
                break missingId;
            }

            id = R.id.extra_info_ll;
            LinearLayout extraInfoLl = ViewBindings.findChildViewById(rootView, id);
            if (extraInfoLl == null) {
                break missingId;
            }

            id = R.id.gratuity_ll;
            LinearLayout gratuityLl = ViewBindings.findChildViewById(rootView, id);
            if (gratuityLl == null) {
                break missingId;
            }

            id = R.id.gratuity_tv;
            TextView gratuityTv = ViewBindings.findChildViewById(rootView, id);
            if (gratuityTv == null) {
                break missingId;
            }

            id = R.id.operate_ll;
            LinearLayout operateLl = ViewBindings.findChildViewById(rootView, id);
            if (operateLl == null) {
                break missingId;
            }

            // findChildViewById returns its result through an unchecked generic type. A view found
            // under payment_lv that is not a ListView passes the null check and fails with a
            // ClassCastException on this assignment, not with the missing-view exception.
            id = R.id.payment_lv;
            ListView paymentLv = ViewBindings.findChildViewById(rootView, id);
            if (paymentLv == null) {
                break missingId;
            }

            id = R.id.print_btn;
            Button printBtn = ViewBindings.findChildViewById(rootView, id);
            if (printBtn == null) {
                break missingId;
            }

            id = R.id.qty_tv;
            TextView qtyTv = ViewBindings.findChildViewById(rootView, id);
            if (qtyTv == null) {
                break missingId;
            }

            id = R.id.query_btn;
            Button queryBtn = ViewBindings.findChildViewById(rootView, id);
            if (queryBtn == null) {
                break missingId;
            }

            id = R.id.real_take_label_tv;
            TextView realTakeLabelTv = ViewBindings.findChildViewById(rootView, id);
            if (realTakeLabelTv == null) {
                break missingId;
            }

            id = R.id.real_take_tv;
            TextView realTakeTv = ViewBindings.findChildViewById(rootView, id);
            if (realTakeTv == null) {
                break missingId;
            }

            id = R.id.refund_btn;
            Button refundBtn = ViewBindings.findChildViewById(rootView, id);
            if (refundBtn == null) {
                break missingId;
            }

            id = R.id.remark_tv;
            TextView remarkTv = ViewBindings.findChildViewById(rootView, id);
            if (remarkTv == null) {
                break missingId;
            }

            id = R.id.reuse_btn;
            Button reuseBtn = ViewBindings.findChildViewById(rootView, id);
            if (reuseBtn == null) {
                break missingId;
            }

            id = R.id.reverse_btn;
            Button reverseBtn = ViewBindings.findChildViewById(rootView, id);
            if (reverseBtn == null) {
                break missingId;
            }

            id = R.id.service_fee_ll;
            LinearLayout serviceFeeLl = ViewBindings.findChildViewById(rootView, id);
            if (serviceFeeLl == null) {
                break missingId;
            }

            id = R.id.service_fee_tv;
            TextView serviceFeeTv = ViewBindings.findChildViewById(rootView, id);
            if (serviceFeeTv == null) {
                break missingId;
            }

            id = R.id.shipping_fee_ll;
            LinearLayout shippingFeeLl = ViewBindings.findChildViewById(rootView, id);
            if (shippingFeeLl == null) {
                break missingId;
            }

            id = R.id.shipping_fee_tv;
            TextView shippingFeeTv = ViewBindings.findChildViewById(rootView, id);
            if (shippingFeeTv == null) {
                break missingId;
            }

            id = R.id.surcharge_ll;
            LinearLayout surchargeLl = ViewBindings.findChildViewById(rootView, id);
            if (surchargeLl == null) {
                break missingId;
            }

            id = R.id.surcharge_tv;
            TextView surchargeTv = ViewBindings.findChildViewById(rootView, id);
            if (surchargeTv == null) {
                break missingId;
            }

            id = R.id.table_no_tv;
            TextView tableNoTv = ViewBindings.findChildViewById(rootView, id);
            if (tableNoTv == null) {
                break missingId;
            }

            id = R.id.tax_ll;
            LinearLayout taxLl = ViewBindings.findChildViewById(rootView, id);
            if (taxLl == null) {
                break missingId;
            }

            id = R.id.tax_tv;
            TextView taxTv = ViewBindings.findChildViewById(rootView, id);
            if (taxTv == null) {
                break missingId;
            }

            id = R.id.ticket_elv;
            ExpandableListView ticketElv = ViewBindings.findChildViewById(rootView, id);
            if (ticketElv == null) {
                break missingId;
            }

            // Fetched as a plain View because it is handed straight to TitleBarBinding.bind
            // instead of being stored; only its absence is checked here.
            id = R.id.title_bar;
            View titleBarView = ViewBindings.findChildViewById(rootView, id);
            if (titleBarView == null) {
                break missingId;
            }
            // Nothing here catches exceptions, so anything the nested bind throws passes out of
            // this method unchanged, after every earlier view here was already found.
            TitleBarBinding titleBar = TitleBarBinding.bind(titleBarView);

            id = R.id.total_amount_tv;
            TextView totalAmountTv = ViewBindings.findChildViewById(rootView, id);
            if (totalAmountTv == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. The cast of rootView comes last, so a
            // wrongly typed root is reported only after all children were found.
            return new ActivityHistoryOrderDetailBinding((LinearLayout) rootView, amountTv, customerLl, customerTv, discountTv, exceptionLl, extraInfoLl, gratuityLl, gratuityTv, operateLl, paymentLv, printBtn, qtyTv, queryBtn, realTakeLabelTv, realTakeTv, refundBtn, remarkTv, reuseBtn, reverseBtn, serviceFeeLl, serviceFeeTv, shippingFeeLl, shippingFeeTv, surchargeLl, surchargeTv, tableNoTv, taxLl, taxTv, ticketElv, titleBar, totalAmountTv);
        }
        // Runs only after a break. getResourceName turns the numeric id into its qualified
        // package:type/entry name, so the message names the view by its layout id rather than by a
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown from bind, and therefore from both inflate overloads, which do not catch it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes a null parent, so the inflated root gets no layout params from a parent and nothing
     * is attached; the caller places the returned root itself.
     */
    @NonNull
    public static ActivityHistoryOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHistoryOrderDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here. parent, when given, is used only to build the root's layout
        // params. Attaching is done separately below, so bind receives the inflated root itself
        // rather than the parent.
        View root = inflater.inflate(R.layout.activity_history_order_detail, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so if a view is missing, the root is already added to
        // parent when the exception is thrown.
        return bind(root);
    }
}
