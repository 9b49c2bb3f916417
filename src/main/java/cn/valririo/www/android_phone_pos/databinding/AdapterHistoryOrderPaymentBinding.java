/*
 * Binds the two text views of one payment line in the order history detail. inflate creates the
 * row from adapter_history_order_payment and hands its root to bind. bind finds amount_tv and then
 * name_tv before building the binding.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * View binding of layout adapter_history_order_payment: a payment line of the order history detail.
 * Built only by bind or inflate, so every field is set once one exists.
 */
public final class AdapterHistoryOrderPaymentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView amountTv;

    @NonNull
    public final TextView nameTv;

    /**
     * Private, so bind is the only caller. Both children are TextViews, so swapping amountTv and
     * nameTv would compile and show each value in the other's view.
     */
    private AdapterHistoryOrderPaymentBinding(@NonNull LinearLayout rootView, @NonNull TextView amountTv, @NonNull TextView nameTv) {
        this.rootView = rootView;
        this.amountTv = amountTv;
        this.nameTv = nameTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each view under rootView; the first one missing is named in the NullPointerException. */
    @NonNull
    public static AdapterHistoryOrderPaymentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.amount_tv;
            TextView amountTv = ViewBindings.findChildViewById(rootView, id);
            if (amountTv == null) {
                break missingId;
            }

            id = R.id.name_tv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after both lookups succeed.
            return new AdapterHistoryOrderPaymentBinding((LinearLayout) rootView, amountTv, nameTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static AdapterHistoryOrderPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterHistoryOrderPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attached during inflation, so bind receives the row's own root. When attachToParent
        // is true, parent must be non-null.
        View root = inflater.inflate(R.layout.adapter_history_order_payment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
