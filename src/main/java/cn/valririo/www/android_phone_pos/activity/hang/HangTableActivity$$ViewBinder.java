/*
 * Fills HangTableActivity's view fields from its layout and wires its cancel button, then clears
 * those fields again on unbind. Each id is looked up, cast to its field's type and stored on the
 * target, and only the cancel button gets a listener.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for HangTableActivity; the cancel button calls onClick. */
public class HangTableActivity$$ViewBinder<T extends HangTableActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the layout lacks the id, which leaves every later field
        // unset; the quoted text names the field in that error.
        view = finder.findRequiredView(source, R.id.table_ls, "field 'tableLs'");
        target.tableLs = finder.castView(view, R.id.table_ls, "field 'tableLs'");
        view = finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'");
        target.remarkEt = finder.castView(view, R.id.remark_et, "field 'remarkEt'");
        view = finder.findRequiredView(source, R.id.people_et, "field 'peopleEt'");
        target.peopleEt = finder.castView(view, R.id.people_et, "field 'peopleEt'");
        view = finder.findRequiredView(source, R.id.empty_tv, "field 'emptyTv'");
        target.emptyTv = finder.castView(view, R.id.empty_tv, "field 'emptyTv'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // Debouncing listeners share one enabled flag, so a tap that comes before the main thread
        // has run the reset posted by an earlier accepted tap is dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the listener set in bind stays on the cancel button.
        target.tableLs = null;
        target.remarkEt = null;
        target.peopleEt = null;
        target.emptyTv = null;
        target.cancelBtn = null;
    }
}
