/*
 * Binds the views of the trace screen to typed fields: a FrameLayout root holding text views, a
 * RecyclerView, several containers and an included result panel. The inflate overloads inflate
 * activity_trace and pass the root to bind. bind finds each required child in order, builds the
 * nested LayoutTraceReceiveResultBinding from the result_fl view, then calls the private
 * constructor. A missing view in either layout ends in a NullPointerException that names its id.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.elc.R;

/** Holds the views of activity_trace; resultFl is its included result panel. */
public final class ActivityTraceBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the received view to FrameLayout, so the layout's root must
     * be one.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView receiveTabTv;

    @NonNull
    public final TextView traceTabTv;

    @NonNull
    public final TextView inputTv;

    @NonNull
    public final LinearLayout operateLl;

    @NonNull
    public final LinearLayout totalLl;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout tipLl;

    @NonNull
    public final ImageView readerIv;

    @NonNull
    public final TextView readingTv;

    @NonNull
    public final LinearLayout bottomLl;

    /**
     * A nested binding whose own lookups run inside bind below. Its root is the view found under
     * result_fl, which LayoutTraceReceiveResultBinding.bind casts to FrameLayout, so result_fl
     * must be a FrameLayout.
     */
    @NonNull
    public final LayoutTraceReceiveResultBinding resultFl;

    /**
     * Private, and called only by bind. The argument order must match this parameter list exactly:
     * receiveTabTv, traceTabTv and inputTv are all TextViews, so a swap would still compile.
     */
    private ActivityTraceBinding(@NonNull FrameLayout rootView, @NonNull TextView receiveTabTv, @NonNull TextView traceTabTv, @NonNull TextView inputTv, @NonNull LinearLayout operateLl, @NonNull LinearLayout totalLl, @NonNull RecyclerView recyclerView, @NonNull LinearLayout tipLl, @NonNull ImageView readerIv, @NonNull TextView readingTv, @NonNull LinearLayout bottomLl, @NonNull LayoutTraceReceiveResultBinding resultFl) {
        this.rootView = rootView;
        this.receiveTabTv = receiveTabTv;
        this.traceTabTv = traceTabTv;
        this.inputTv = inputTv;
        this.operateLl = operateLl;
        this.totalLl = totalLl;
        this.recyclerView = recyclerView;
        this.tipLl = tipLl;
        this.readerIv = readerIv;
        this.readingTv = readingTv;
        this.bottomLl = bottomLl;
        this.resultFl = resultFl;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTraceBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // The first null in this order is the one reported: if both receive_tab_tv and
            // reader_iv are missing, only receive_tab_tv is named.
            id = R.id.receive_tab_tv;
            TextView receiveTabTv = ViewBindings.findChildViewById(rootView, id);
            if (receiveTabTv == null) {
                break missingId;
            }

            id = R.id.trace_tab_tv;
            TextView traceTabTv = ViewBindings.findChildViewById(rootView, id);
            if (traceTabTv == null) {
                break missingId;
            }

            id = R.id.input_tv;
            TextView inputTv = ViewBindings.findChildViewById(rootView, id);
            if (inputTv == null) {
                break missingId;
            }

            id = R.id.operate_ll;
            LinearLayout operateLl = ViewBindings.findChildViewById(rootView, id);
            if (operateLl == null) {
                break missingId;
            }

            id = R.id.total_ll;
            LinearLayout totalLl = ViewBindings.findChildViewById(rootView, id);
            if (totalLl == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tip_ll;
            LinearLayout tipLl = ViewBindings.findChildViewById(rootView, id);
            if (tipLl == null) {
                break missingId;
            }

            id = R.id.reader_iv;
            ImageView readerIv = ViewBindings.findChildViewById(rootView, id);
            if (readerIv == null) {
                break missingId;
            }

            id = R.id.reading_tv;
            TextView readingTv = ViewBindings.findChildViewById(rootView, id);
            if (readingTv == null) {
                break missingId;
            }

            id = R.id.bottom_ll;
            LinearLayout bottomLl = ViewBindings.findChildViewById(rootView, id);
            if (bottomLl == null) {
                break missingId;
            }

            id = R.id.result_fl;
            // Fetched as a plain View because it is only passed on to the nested bind.
            View resultFlView = ViewBindings.findChildViewById(rootView, id);
            if (resultFlView == null) {
                break missingId;
            }
            // If the panel lacks one of its own views, its bind throws the NullPointerException
            // that names that view, and the exception passes out of this method unchanged.
            LayoutTraceReceiveResultBinding resultFl = LayoutTraceReceiveResultBinding.bind(resultFlView);

            // The cast comes after every lookup, so a wrongly typed root fails with a
            // ClassCastException only once all children were found.
            return new ActivityTraceBinding((FrameLayout) rootView, receiveTabTv, traceTabTv, inputTv, operateLl, totalLl, recyclerView, tipLl, readerIv, readingTv, bottomLl, resultFl);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityTraceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTraceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so bind gets the layout's own root; the parent, if any, only
        // supplies layout params.
        View root = inflater.inflate(R.layout.activity_trace, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
