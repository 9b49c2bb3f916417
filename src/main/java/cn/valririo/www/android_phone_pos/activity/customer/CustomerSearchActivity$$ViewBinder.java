/*
 * Binds the keyword field, the result list and the cancel button into the activity, sends cancel
 * and search taps through one shared debouncing listener to onClick (which branches on the view
 * id), and clears the three stored fields on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for CustomerSearchActivity; the search and cancel buttons call onClick. */
public class CustomerSearchActivity$$ViewBinder<T extends CustomerSearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = finder.findRequiredView(source, R.id.customer_ls, "field 'customerLs'");
        target.customerLs = finder.castView(view, R.id.customer_ls, "field 'customerLs'");
        // A single listener instance for both buttons; onClick decides by the id of the tapped
        // view.
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(click);
        // search_btn is wired but not stored in a field, so unbind does not touch it.
        view = finder.findRequiredView(source, R.id.search_btn, "method 'onClick'");
        view.setOnClickListener(click);
    }

    @Override
    public void unbind(T target) {
        target.keywordEt = null;
        target.customerLs = null;
        target.cancelBtn = null;
    }
}
