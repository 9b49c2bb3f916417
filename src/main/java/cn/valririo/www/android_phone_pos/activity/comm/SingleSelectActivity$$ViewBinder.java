/*
 * Looks up the title, the list and the cancel control in the activity's inflated layout and stores
 * them in its fields, routes cancel taps through a debouncing listener to onCancel, and clears the
 * three fields on unbind.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for SingleSelectActivity. */
public class SingleSelectActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.comm.SingleSelectActivity> implements ButterKnife.ViewBinder<T> {
    public SingleSelectActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T t, Object obj) {
        t.titleTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        t.itemLs = (ListView) finder.castView((View) finder.findRequiredView(obj, R.id.item_ls, "field 'itemLs'"), R.id.item_ls, "field 'itemLs'");
        // cancel_btn is bound as a TextView, so the layout may use a TextView or any subclass
        // there; a missing id fails with this description.
        View view = (View) finder.findRequiredView(obj, R.id.cancel_btn, "field 'cancelBtn' and method 'onCancel'");
        t.cancelBtn = (TextView) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // Ignores repeat taps until the first has been handled, so onCancel does not run twice
        // from a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                t.onCancel();
            }
        });
    }

    @Override
    public void unbind(T t) {
        // Clearing the fields drops the activity's references to the views.
        t.titleTv = null;
        t.itemLs = null;
        t.cancelBtn = null;
    }
}
