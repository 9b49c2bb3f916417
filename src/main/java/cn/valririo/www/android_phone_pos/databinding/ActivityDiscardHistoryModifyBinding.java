/*
 * View binding for the discard-history modify layout. bind looks up five required child views
 * under a LinearLayout root and throws if any one is absent; both inflate variants inflate the
 * layout and then call bind. The class keeps only the found views and adds no listeners or other
 * state.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.elc.R;

/** Holds the views of activity_discard_history_modify. */
public final class ActivityDiscardHistoryModifyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnRevoke;

    @NonNull
    public final Button btnSubmit;

    @NonNull
    public final LinearLayout productContainer;

    @NonNull
    public final TextView tvAmount;

    @NonNull
    public final TextView tvReportTotal;

    private ActivityDiscardHistoryModifyBinding(@NonNull LinearLayout rootView, @NonNull Button btnRevoke,
            @NonNull Button btnSubmit, @NonNull LinearLayout productContainer, @NonNull TextView tvAmount,
            @NonNull TextView tvReportTotal) {
        this.rootView = rootView;
        this.btnRevoke = btnRevoke;
        this.btnSubmit = btnSubmit;
        this.productContainer = productContainer;
        this.tvAmount = tvAmount;
        this.tvReportTotal = tvReportTotal;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDiscardHistoryModifyBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // The lookups run in a fixed order: revoke, submit, product container, amount, report
        // total. If tv_amount is absent, the first three succeed and id still holds R.id.tv_amount
        // when the break lands below.
        missingId: {
            id = R.id.btn_revoke;
            Button btnRevoke = ViewBindings.findChildViewById(rootView, id);
            if (btnRevoke == null) {
                break missingId;
            }

            id = R.id.btn_submit;
            Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
            if (btnSubmit == null) {
                break missingId;
            }

            id = R.id.product_container;
            LinearLayout productContainer = ViewBindings.findChildViewById(rootView, id);
            if (productContainer == null) {
                break missingId;
            }

            id = R.id.tv_amount;
            TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
            if (tvAmount == null) {
                break missingId;
            }

            id = R.id.tv_report_total;
            TextView tvReportTotal = ViewBindings.findChildViewById(rootView, id);
            if (tvReportTotal == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so binding a view whose root is another type fails
            // with a ClassCastException.
            return new ActivityDiscardHistoryModifyBinding((LinearLayout) rootView, btnRevoke, btnSubmit,
                    productContainer, tvAmount, tvReportTotal);
        }
        // getResourceName turns the numeric id into its resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityDiscardHistoryModifyBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout attributes get no layout params from any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDiscardHistoryModifyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false, then adds the view by hand if asked. This way
        // the binding is built on the inflated root, not on the parent that inflate would return
        // when attaching. Passing true for attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_discard_history_modify, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
