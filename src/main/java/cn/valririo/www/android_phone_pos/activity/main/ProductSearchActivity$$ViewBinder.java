/*
 * Each bound view is found by id in the source and cast into the activity's field.
 * findRequiredView fails if the layout lacks the id. Both buttons share one debouncing listener
 * that forwards to the activity's onClick, which tells them apart by view id. unbind clears the
 * three fields; the search button has no field to clear.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for ProductSearchActivity; the search and cancel buttons call onClick. */
public class ProductSearchActivity$$ViewBinder<T extends ProductSearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
        // One instance serves both buttons, so a click on one and a quick click on the other are
        // debounced together.
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(click);
        // The search button is bound for its click only, so its view is not stored on the target.
        view = finder.findRequiredView(source, R.id.search_btn, "method 'onClick'");
        view.setOnClickListener(click);
    }

    @Override
    public void unbind(T target) {
        target.keywordEt = null;
        target.productLs = null;
        target.cancelBtn = null;
    }
}
