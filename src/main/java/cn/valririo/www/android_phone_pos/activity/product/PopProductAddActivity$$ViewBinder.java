/*
 * Binds PopProductAddActivity's views: each required view is found by id and cast into the
 * activity's field. One shared debouncing listener sends clicks on the cancel and OK buttons to
 * target.onClick, which tells them apart by id. unbind clears the view fields so the activity no
 * longer holds them. The OK button gets no field, so there is nothing to clear for it.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for PopProductAddActivity; the OK and cancel buttons call onClick. */
public class PopProductAddActivity$$ViewBinder<T extends PopProductAddActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, reporting the description string, when the layout has no view
        // with this id.
        view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
        target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
        view = finder.findRequiredView(source, R.id.name_et, "field 'nameEt'");
        target.nameEt = finder.castView(view, R.id.name_et, "field 'nameEt'");
        view = finder.findRequiredView(source, R.id.price_et, "field 'priceEt'");
        target.priceEt = finder.castView(view, R.id.price_et, "field 'priceEt'");
        view = finder.findRequiredView(source, R.id.category_sp, "field 'categorySp'");
        target.categorySp = finder.castView(view, R.id.category_sp, "field 'categorySp'");
        // A single listener serves both buttons. Debouncing keeps a rapid double tap from
        // triggering the action twice.
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(click);
        // The OK button is looked up only to attach the click listener.
        view = finder.findRequiredView(source, R.id.ok_btn, "method 'onClick'");
        view.setOnClickListener(click);
    }

    @Override
    public void unbind(T target) {
        target.barcodeTv = null;
        target.nameEt = null;
        target.priceEt = null;
        target.categorySp = null;
        target.cancelBtn = null;
    }
}
