/*
 * Binds DateTimeSelectActivity's date and time pickers by view id and sends taps on its cancel and
 * OK buttons to the activity's onClick. The listeners debounce, so repeated taps close together
 * are dropped. A layout missing any of these ids fails when bind runs.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/** ButterKnife binder for DateTimeSelectActivity. */
public class DateTimeSelectActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.comm.DateTimeSelectActivity> implements ButterKnife.ViewBinder<T> {
    public DateTimeSelectActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T t, Object obj) {
        t.datePicker = (DatePicker) finder.castView((View) finder.findRequiredView(obj, R.id.date_dp, "field 'datePicker'"), R.id.date_dp, "field 'datePicker'");
        t.timePicker = (TimePicker) finder.castView((View) finder.findRequiredView(obj, R.id.time_tp, "field 'timePicker'"), R.id.time_tp, "field 'timePicker'");
        // Both buttons share one handler, and the activity tells them apart by view id.
        for (int id : new int[]{R.id.cancel_btn, R.id.ok_btn}) {
            ((View) finder.findRequiredView(obj, id, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    t.onClick(view);
                }
            });
        }
    }

    @Override
    public void unbind(T t) {
        // Only the picker fields are cleared, and the click listeners stay on the views.
        t.datePicker = null;
        t.timePicker = null;
    }
}
