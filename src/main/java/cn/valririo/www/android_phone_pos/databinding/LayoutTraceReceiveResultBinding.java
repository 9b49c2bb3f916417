/*
 * Binds the views of the trace result panel: a FrameLayout holding warning containers, an image
 * shown through Volley's NetworkImageView, text views and two buttons. The panel is used on its
 * own through inflate, and also as the nested resultFl of ActivityTraceBinding, whose bind hands
 * it the view found under result_fl. bind looks up each child in a fixed order and reports the
 * first absent one by its resource name in a NullPointerException.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.volley.toolbox.NetworkImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.elc.R;

/** Holds the views of layout_trace_receive_result, the panel of a tag that is not due yet. */
public final class LayoutTraceReceiveResultBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout warnLl;

    @NonNull
    public final LinearLayout warnContentLl;

    /**
     * Must be Volley's NetworkImageView or a subclass. A view of any other class under img_iv
     * passes the null check in bind and then fails there with a ClassCastException.
     */
    @NonNull
    public final NetworkImageView imgIv;

    @NonNull
    public final TextView nameTv;

    @NonNull
    public final TextView epcTv;

    @NonNull
    public final TextView periodDateTv;

    @NonNull
    public final Button cancelBtn;

    @NonNull
    public final Button submitBtn;

    /**
     * Private, so only bind builds it. nameTv, epcTv and periodDateTv are all TextViews and the
     * two buttons share a type, so the argument order in bind must match this list or views are
     * silently swapped.
     */
    private LayoutTraceReceiveResultBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout warnLl, @NonNull LinearLayout warnContentLl, @NonNull NetworkImageView imgIv, @NonNull TextView nameTv, @NonNull TextView epcTv, @NonNull TextView periodDateTv, @NonNull Button cancelBtn, @NonNull Button submitBtn) {
        this.rootView = rootView;
        this.warnLl = warnLl;
        this.warnContentLl = warnContentLl;
        this.imgIv = imgIv;
        this.nameTv = nameTv;
        this.epcTv = epcTv;
        this.periodDateTv = periodDateTv;
        this.cancelBtn = cancelBtn;
        this.submitBtn = submitBtn;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutTraceReceiveResultBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // Lookups stop at the first null, so with both warn_ll and submit_btn absent, only
            // warn_ll is named.
            id = R.id.warn_ll;
            LinearLayout warnLl = ViewBindings.findChildViewById(rootView, id);
            if (warnLl == null) {
                break missingId;
            }

            id = R.id.warn_content_ll;
            LinearLayout warnContentLl = ViewBindings.findChildViewById(rootView, id);
            if (warnContentLl == null) {
                break missingId;
            }

            id = R.id.img_iv;
            NetworkImageView imgIv = ViewBindings.findChildViewById(rootView, id);
            if (imgIv == null) {
                break missingId;
            }

            // Searched only below this panel's root, so a view with the same id elsewhere in an
            // enclosing layout does not satisfy it.
            id = R.id.name_tv;
            TextView nameTv = ViewBindings.findChildViewById(rootView, id);
            if (nameTv == null) {
                break missingId;
            }

            id = R.id.epc_tv;
            TextView epcTv = ViewBindings.findChildViewById(rootView, id);
            if (epcTv == null) {
                break missingId;
            }

            id = R.id.period_date_tv;
            TextView periodDateTv = ViewBindings.findChildViewById(rootView, id);
            if (periodDateTv == null) {
                break missingId;
            }

            id = R.id.cancel_btn;
            Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelBtn == null) {
                break missingId;
            }

            id = R.id.submit_btn;
            Button submitBtn = ViewBindings.findChildViewById(rootView, id);
            if (submitBtn == null) {
                break missingId;
            }

            // Built only after all eight child lookups succeed; the FrameLayout cast is the last
            // check.
            return new LayoutTraceReceiveResultBinding((FrameLayout) rootView, warnLl, warnContentLl, imgIv, nameTv, epcTv, periodDateTv, cancelBtn, submitBtn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LayoutTraceReceiveResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutTraceReceiveResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind gets the panel's own root. With attachToParent true, parent
        // must be non-null for addView.
        View root = inflater.inflate(R.layout.layout_trace_receive_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
