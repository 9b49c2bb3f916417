/*
 * Binds the hung-order list and the cancel button into the activity, routes cancel taps through a
 * debouncing listener to the no-argument onClick, and clears both fields on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for HangOrdersActivity; the cancel button calls onClick. */
public class HangOrdersActivity$$ViewBinder<T extends HangOrdersActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.hang_ls, "field 'hangLs'");
        target.hangLs = finder.castView(view, R.id.hang_ls, "field 'hangLs'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The tapped view is not passed on, since onClick takes no arguments.
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.hangLs = null;
        target.cancelBtn = null;
    }
}
