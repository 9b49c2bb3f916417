/*
 * Connects PopComboProductActivity's views to its fields. bind looks up each id in the source,
 * casts the view to the field's type, stores it, and then hangs a single click handler on the two
 * buttons. unbind clears the stored fields.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for PopComboProductActivity; the OK and cancel buttons call onClick. */
public class PopComboProductActivity$$ViewBinder<T extends PopComboProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is missing from the
        // source, so every id here must be present in the layout set before ButterKnife.bind runs.
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
        target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
        view = finder.findRequiredView(source, R.id.line_ls, "field 'lineLs'");
        target.lineLs = finder.castView(view, R.id.line_ls, "field 'lineLs'");
        // One debouncing listener serves both buttons, and a further click in the same frame is
        // dropped, so a quick double tap reaches onClick once.
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(click);
        // ok_btn gets only the listener and no field, so unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.ok_btn, "method 'onClick'");
        view.setOnClickListener(click);
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners stay on their views and would still
        // call target.onClick.
        target.nameTv = null;
        target.priceTv = null;
        target.lineLs = null;
        target.cancelBtn = null;
    }
}
