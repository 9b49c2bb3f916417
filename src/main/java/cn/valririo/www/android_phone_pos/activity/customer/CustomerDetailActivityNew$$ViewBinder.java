/*
 * Binds three text views and the cancel button into the activity and gives cancel and remove one
 * shared debouncing listener, which passes the tapped view to onClick so onClick can tell them
 * apart by id.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for CustomerDetailActivityNew; the remove and cancel buttons call onClick. */
public class CustomerDetailActivityNew$$ViewBinder<T extends CustomerDetailActivityNew> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.number_tv, "field 'numberTv'");
        target.numberTv = finder.castView(view, R.id.number_tv, "field 'numberTv'");
        view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
        target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        // One listener instance serves both buttons, so onClick must branch on the id of the view
        // it receives.
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(click);
        // remove_btn is only wired, not stored, so the activity has no field for it and unbind has
        // nothing of it to clear.
        view = finder.findRequiredView(source, R.id.remove_btn, "method 'onClick'");
        view.setOnClickListener(click);
    }

    /**
     * Only the four stored views are cleared.
     */
    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.numberTv = null;
        target.discountTv = null;
        target.cancelBtn = null;
    }
}
