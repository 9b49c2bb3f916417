/*
 * Binds the six views of PopPayAmountInputActivity's layout to its fields and wires the cancel
 * button's click to the activity's onClick; unbind nulls the same six fields so the activity holds
 * no references to them.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * ButterKnife binder for PopPayAmountInputActivity. All six ids must exist in the layout or binding fails.
 */
public class PopPayAmountInputActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayAmountInputActivity> implements ButterKnife.ViewBinder<T> {
    public PopPayAmountInputActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T t, Object obj) {
        // Each field follows one pattern: findRequiredView fails with the quoted field name when
        // the id is missing, and castView fails the same way when the view is not of the field's
        // type.
        t.amountTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        t.keyboardFl = (FrameLayout) finder.castView((View) finder.findRequiredView(obj, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
        t.titleTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // The cancel button is fetched once as a plain View so that the same object receives both
        // the field assignment and the click listener.
        View view = (View) finder.findRequiredView(obj, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        t.cancelBtn = (TextView) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // The debouncing listener ignores a repeat click that arrives right after the first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick();
            }
        });
        t.symbolTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.symbol_tv, "field 'symbolTv'"), R.id.symbol_tv, "field 'symbolTv'");
        t.priceLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.price_ll, "field 'priceLl'"), R.id.price_ll, "field 'priceLl'");
    }

    @Override
    public void unbind(T t) {
        // Only the fields are cleared; the cancel button keeps its click listener.
        t.amountTv = null;
        t.keyboardFl = null;
        t.titleTv = null;
        t.cancelBtn = null;
        t.symbolTv = null;
        t.priceLl = null;
    }
}
