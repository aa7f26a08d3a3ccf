/*
 * Long-click listener for the calendar view with both callbacks empty, so long presses on days
 * inside or outside the selectable range change nothing on the time line.
 */
package app.timeline.adapter;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.TimeLineFragment;

//长按日历上的日期：时间线不做处理
public class CalendarLongClickListener implements CalendarView.OnCalendarLongClickListener {
    private TimeLineFragment fragment;

    public CalendarLongClickListener(TimeLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCalendarLongClickOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarLongClick(Calendar calendar) {
    }
}
