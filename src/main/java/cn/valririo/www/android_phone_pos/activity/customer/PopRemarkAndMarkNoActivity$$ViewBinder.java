/*
 * Binds the remark and mark-number fields and the OK and cancel buttons into the activity, gives
 * each button its own debouncing listener that passes the tapped view to onClick (where the id
 * tells the buttons apart), and clears all four fields on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * ButterKnife binder for PopRemarkAndMarkNoActivity: its two fields and its two buttons, whose
 * taps go to onClick.
 */
public class PopRemarkAndMarkNoActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.PopRemarkAndMarkNoActivity> implements ButterKnife.ViewBinder<T> {
    public PopRemarkAndMarkNoActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T t, Object obj) {
        t.remarkEt = (EditText) finder.castView((View) finder.findRequiredView(obj, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
        t.markNoEt = (EditText) finder.castView((View) finder.findRequiredView(obj, R.id.mark_no_et, "field 'markNoEt'"), R.id.mark_no_et, "field 'markNoEt'");
        View view = (View) finder.findRequiredView(obj, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        t.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick(view);
            }
        });
        // The view variable is reused for the second button; each listener hands onClick the view
        // it was attached to.
        view = (View) finder.findRequiredView(obj, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        t.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T t) {
        // All four bound fields are cleared so the activity no longer holds the views.
        t.remarkEt = null;
        t.markNoEt = null;
        t.okBtn = null;
        t.cancelBtn = null;
    }
}
