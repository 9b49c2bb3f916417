/*
 * Binds PopProductDiscardActivity's title, quantity and unit views into its fields. The unit view
 * and the cancel button each get their own debouncing listener that forwards clicks to the
 * activity's onClick. unbind clears only the three view fields, because the cancel button has no
 * field.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for PopProductDiscardActivity. */
public class PopProductDiscardActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * ButterKnife creates binders through their no-argument constructor.
     */
    public PopProductDiscardActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T t, Object obj) {
        t.titleTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        t.qtyTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
        // The unit view is both a field and a click target, so it is looked up once and reused for
        // both.
        View view = (View) finder.findRequiredView(obj, R.id.unit_tv, "field 'unitTv' and method 'onClick'");
        t.unitTv = (TextView) finder.castView(view, R.id.unit_tv, "field 'unitTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick(view);
            }
        });
        // The cancel button is found only to attach its listener.
        view = (View) finder.findRequiredView(obj, R.id.cancel_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T t) {
        t.titleTv = null;
        t.qtyTv = null;
        t.unitTv = null;
    }
}
