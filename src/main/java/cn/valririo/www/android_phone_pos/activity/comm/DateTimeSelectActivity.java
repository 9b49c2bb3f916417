/*
 * Presets a date picker and a 24-hour time picker from the intent extras, limits the selectable
 * days, and returns the choice in the same text formats it read.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Locale;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.DateUtil2;

/**
 * A day and a time: extras "defaultDate" (yyyy-MM-dd), "startTime" (HH:mm) chosen now, and the
 * first and last day offered ("minDate", "maxDate"). OK gives the day and time chosen back as
 * "defaultDate" and "startTime".
 */
public class DateTimeSelectActivity extends PopBaseActivity {
    @Bind(R.id.date_dp)
    DatePicker datePicker;
    @Bind(R.id.time_tp)
    TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_time_select);
        ButterKnife.bind(this);
        setupPopWindow();
        Intent intent = getIntent();
        String minDate = intent.getStringExtra("minDate");
        String maxDate = intent.getStringExtra("maxDate");
        if (minDate != null) {
            // The lower bound starts at the first second of minDate, and the upper bound runs to
            // the last second of maxDate, so both boundary days can be chosen.
            datePicker.setMinDate(DateUtil2.parseDateTime(minDate + " 00:00:00").getTime());
        }
        if (maxDate != null) {
            datePicker.setMaxDate(DateUtil2.parseDateTime(maxDate + " 23:59:59").getTime());
        }
        String date = intent.getStringExtra("defaultDate");
        if (date != null) {
            String[] parts = date.split("-");
            // DatePicker months count from zero, so "-03-" becomes month 2.
            datePicker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        timePicker.setIs24HourView(true);
        String time = intent.getStringExtra("startTime");
        if (time != null) {
            // The hour and minute are read from fixed positions 0–2 and 3–5, so "09:30" gives 9
            // and 30.
            timePicker.setHour(Integer.parseInt(time.substring(0, 2)));
            timePicker.setMinute(Integer.parseInt(time.substring(3, 5)));
        }
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn})
    public void onClick(android.view.View view) {
        if (view.getId() == R.id.ok_btn) {
            Intent data = new Intent();
            // The month goes back to one-based and every field is zero-padded. Locale.ROOT keeps
            // the digits ASCII whatever the device language.
            data.putExtra("defaultDate", String.format(Locale.ROOT, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
            data.putExtra("startTime", String.format(Locale.ROOT, "%02d:%02d", timePicker.getHour(), timePicker.getMinute()));
            setResult(RESULT_OK, data);
        } else {
            // Cancel, or any button other than OK, returns no data.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
