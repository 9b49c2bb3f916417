/*
 * Holds the two text views of the title_bar layout under its LinearLayout root. inflate builds the
 * layout's views and passes the root to bind, which finds each child by id and builds the binding.
 * Callers then read titleTv and rightTv directly and use getRoot for the whole bar.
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
 * View binding of layout title_bar: a screen's title bar.
 * Built only by bind or inflate, so every field is set once one exists.
 */
public final class TitleBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView rightTv;

    @NonNull
    public final TextView titleTv;

    private TitleBarBinding(@NonNull LinearLayout rootView, @NonNull TextView rightTv, @NonNull TextView titleTv) {
        this.rootView = rootView;
        this.rightTv = rightTv;
        this.titleTv = titleTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Looks up each view under rootView; the first one missing is named in the NullPointerException. */
    @NonNull
    public static TitleBarBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id being looked up, so breaking out on a null lookup lets the code
        // below name exactly that view in the exception.
        missingId: {
            id = R.id.right_tv;
            TextView rightTv = ViewBindings.findChildViewById(rootView, id);
            if (rightTv == null) {
                break missingId;
            }

            id = R.id.title_tv;
            TextView titleTv = ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }

            // rootView must be the layout's LinearLayout root; any other view type throws
            // ClassCastException here.
            return new TitleBarBinding((LinearLayout) rootView, rightTv, titleTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TitleBarBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the view gets no layout params from one and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TitleBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate itself never attaches the view; parent only supplies layout params. The view is
        // added afterwards, and only when attachToParent is set.
        View root = inflater.inflate(R.layout.title_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
