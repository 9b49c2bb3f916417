/*
 * Wraps the root of include_item_color_size without looking up any children, so the binding only
 * gives typed access to that LinearLayout through getRoot.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * View binding of layout include_item_color_size, the colour/size block included by
 * activity_pop_product_select_new.
 */
public final class IncludeItemColorSizeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private IncludeItemColorSizeBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeItemColorSizeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that bind gets the layout's own root. Attaching, when asked, is
        // done by addView and needs a non-null parent.
        View root = inflater.inflate(R.layout.include_item_color_size, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeItemColorSizeBinding bind(@NonNull View rootView) {
        // Without this check a null root would pass the cast, since casting null succeeds, and
        // getRoot would later return null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a LinearLayout fails here with a ClassCastException.
        return new IncludeItemColorSizeBinding((LinearLayout) rootView);
    }
}
