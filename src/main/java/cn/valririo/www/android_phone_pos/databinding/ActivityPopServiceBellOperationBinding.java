/*
 * Binds the views of the service bell operation popup to typed fields, including a ListView and
 * several TextView controls. inflate builds R.layout.activity_pop_service_bell_operation and
 * passes the root to bind. bind finds each required child by id and throws a NullPointerException
 * naming the first one absent. The root is exposed twice, through getRoot and through the
 * rootLayout field, and both refer to the same LinearLayout object.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.elc.R;

import me.grantland.widget.AutofitTextView;

public final class ActivityPopServiceBellOperationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView cancelBtn;

    @NonNull
    public final ImageButton closeIb;

    @NonNull
    public final ListView itemLs;

    @NonNull
    public final AutofitTextView nameTv;

    @NonNull
    public final TextView okBtn;

    /**
     * The same object as rootView, so any change made through this field is visible through
     * getRoot and the other way round.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final TextView selectAllBtn;

    /**
     * rootView1 is always the root itself, cast in bind, so rootLayout and rootView end up holding
     * one reference.
     */
    private ActivityPopServiceBellOperationBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelBtn,
            @NonNull ImageButton closeIb, @NonNull ListView itemLs,
            @NonNull AutofitTextView nameTv, @NonNull TextView okBtn,
            @NonNull LinearLayout rootView1, @NonNull TextView selectAllBtn) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.closeIb = closeIb;
        this.itemLs = itemLs;
        this.nameTv = nameTv;
        this.okBtn = okBtn;
        this.rootLayout = rootView1;
        this.selectAllBtn = selectAllBtn;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up cancel_btn, close_ib, item_ls, name_tv, ok_btn and select_all_btn in that order.
     * When several are missing, only the earliest is reported; for example item_ls is named ahead
     * of ok_btn.
     */
    @NonNull
    public static ActivityPopServiceBellOperationBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.cancel_btn;
            TextView cancelBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelBtn == null) {
                break missingId;
            }

            id = R.id.close_ib;
            ImageButton closeIb = ViewBindings.findChildViewById(rootView, id);
            if (closeIb == null) {
                break missingId;
            }

            id = R.id.item_ls;
            ListView itemLs = ViewBindings.findChildViewById(rootView, id);
            if (itemLs == null) {
                break missingId;
            }

            id = R.id.name_tv;
            AutofitTextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.ok_btn;
            TextView okBtn = ViewBindings.findChildViewById(rootView, id);
            if (okBtn == null) {
                break missingId;
            }

            // No lookup is needed because the root itself is used. This cast throws
            // ClassCastException for a non-LinearLayout root before select_all_btn is even
            // searched for.
            LinearLayout rootView1 = (LinearLayout) rootView;

            id = R.id.select_all_btn;
            TextView selectAllBtn = ViewBindings.findChildViewById(rootView, id);
            if (selectAllBtn == null) {
                break missingId;
            }

            return new ActivityPopServiceBellOperationBinding((LinearLayout) rootView, cancelBtn,
                    closeIb, itemLs, nameTv, okBtn, rootView1, selectAllBtn);
        }
        // Reached only by a break, with id holding the id of the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityPopServiceBellOperationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPopServiceBellOperationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only for layout params; attaching is done afterwards through
        // addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_pop_service_bell_operation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
