/*
 * Binds the five required views of the RFID read-only popup layout to typed fields. inflate builds
 * R.layout.activity_pop_rfid_read_only and passes the root to bind. bind looks up amount_tv,
 * close_ib, confirm_tv, position_tv and reader_tv in that order and throws a NullPointerException
 * naming the first one missing. Any returned instance therefore has every field set.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.elc.R;

public final class ActivityPopRfidReadOnlyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView amountTv;

    @NonNull
    public final ImageButton closeIb;

    @NonNull
    public final TextView confirmTv;

    @NonNull
    public final TextView positionTv;

    @NonNull
    public final TextView readerTv;

    private ActivityPopRfidReadOnlyBinding(@NonNull LinearLayout rootView, @NonNull TextView amountTv,
            @NonNull ImageButton closeIb, @NonNull TextView confirmTv,
            @NonNull TextView positionTv, @NonNull TextView readerTv) {
        this.rootView = rootView;
        this.amountTv = amountTv;
        this.closeIb = closeIb;
        this.confirmTv = confirmTv;
        this.positionTv = positionTv;
        this.readerTv = readerTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Only the first missing id is reported: if position_tv and reader_tv are both absent, id
     * holds R.id.position_tv at the break. A root that is not a LinearLayout gets through the
     * lookups and then fails the cast with ClassCastException.
     */
    @NonNull
    public static ActivityPopRfidReadOnlyBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.amount_tv;
            TextView amountTv = ViewBindings.findChildViewById(rootView, id);
            if (amountTv == null) {
                break missingId;
            }

            id = R.id.close_ib;
            // The view under close_ib must be an ImageButton; a view of another class fails the
            // cast with ClassCastException instead of breaking out.
            ImageButton closeIb = ViewBindings.findChildViewById(rootView, id);
            if (closeIb == null) {
                break missingId;
            }

            id = R.id.confirm_tv;
            TextView confirmTv = ViewBindings.findChildViewById(rootView, id);
            if (confirmTv == null) {
                break missingId;
            }

            id = R.id.position_tv;
            TextView positionTv = ViewBindings.findChildViewById(rootView, id);
            if (positionTv == null) {
                break missingId;
            }

            id = R.id.reader_tv;
            TextView readerTv = ViewBindings.findChildViewById(rootView, id);
            if (readerTv == null) {
                break missingId;
            }

            return new ActivityPopRfidReadOnlyBinding((LinearLayout) rootView, amountTv, closeIb,
                    confirmTv, positionTv, readerTv);
        }
        // getResourceName gives the full package:type/entry name of whatever id was left in id at
        // the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityPopRfidReadOnlyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPopRfidReadOnlyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only. Attaching happens through addView, which throws
        // NullPointerException if attachToParent is true while parent is null.
        View root = inflater.inflate(R.layout.activity_pop_rfid_read_only, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
