/*
 * Shows the records of one picked day by passing the fragment a window from the day's start time
 * to DateUtil's end of that day.
 */
package app.timeline.adapter;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.TimeLineFragment;

import time.DateUtil;

//选中日历上的某天，显示这天的记录
public class CalendarSelectListener implements CalendarView.OnCalendarSelectListener {
    private TimeLineFragment fragment;

    public CalendarSelectListener(TimeLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Runs for taps and for programmatic selection alike, since isClick is not checked.
        long start = calendar.getTimeInMillis();
        TimeLineFragment.showRecordsForFragment(fragment, start, DateUtil.endOfDay(start));
    }
}
