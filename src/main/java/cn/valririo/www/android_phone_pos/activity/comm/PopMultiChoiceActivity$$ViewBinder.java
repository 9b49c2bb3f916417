/*
 * Fills the activity's view fields from its inflated layout and attaches the OK tap handler;
 * unbind empties those fields again.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for PopMultiChoiceActivity: its list, and its OK button whose tap goes to onClick. */
public class PopMultiChoiceActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.comm.PopMultiChoiceActivity> implements ButterKnife.ViewBinder<T> {
    public PopMultiChoiceActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T t, Object obj) {
        t.choiceLv = (ListView) finder.castView((View) finder.findRequiredView(obj, R.id.choice_lv, "field 'choiceLv'"), R.id.choice_lv, "field 'choiceLv'");
        // One lookup serves both the field and the listener, and the description names both
        // bindings, so a missing ok_btn fails with a message that says which bindings were wanted.
        View view = (View) finder.findRequiredView(obj, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        t.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        // The debouncing listener ignores further taps until the first one has been handled, so a
        // quick double tap cannot run the OK handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onClick();
            }
        });
    }

    @Override
    public void unbind(T t) {
        // Nulling the fields drops the activity's references to the views once they are unbound.
        t.choiceLv = null;
        t.okBtn = null;
    }
}
