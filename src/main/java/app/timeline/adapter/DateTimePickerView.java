/*
 * Shows a date picker and a 24-hour time picker, filled from a millisecond time when built, and
 * reads them back as a Date whose seconds and milliseconds are zero.
 */
package app.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zenrefen.tomatotimetracker.R;

import java.util.Calendar;
import java.util.Date;

//选择日期和时间（到分钟）的控件，放在对话框中使用
public class DateTimePickerView extends LinearLayout {
    public DatePicker datePicker;
    public TimePicker timePicker;

    public DateTimePickerView(Context context, long time) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_date_time_picker, this);
        datePicker = findViewById(R.id.date_picker);
        timePicker = findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        // Both the fill here and getDate use the device's default time zone, so a round trip keeps
        // the same wall-clock time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the seconds and milliseconds a fresh Calendar would carry from now, so
        // 9:05 reads back as 9:05:00.000.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return calendar.getTime();
    }
}
