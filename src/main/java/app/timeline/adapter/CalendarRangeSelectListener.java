/*
 * Handles a range picked on the calendar: the start pick is stored, and the end pick asks the
 * fragment to show records up to the end of that last day.
 */
package app.timeline.adapter;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.TimeLineFragment;

import time.DateUtil;

//选中日历上的一段日期，显示这段时间的记录
public class CalendarRangeSelectListener implements CalendarView.OnCalendarRangeSelectListener {
    private TimeLineFragment fragment;
    private long rangeStart;

    public CalendarRangeSelectListener(TimeLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCalendarSelectOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
        // The end call uses the start stored by the last non-end pick, or 0 if none came first.
        if (isEnd) {
            TimeLineFragment.showRecordsForFragment(fragment, rangeStart, DateUtil.endOfDay(calendar.getTimeInMillis()));
        } else {
            rangeStart = calendar.getTimeInMillis();
        }
    }
}
