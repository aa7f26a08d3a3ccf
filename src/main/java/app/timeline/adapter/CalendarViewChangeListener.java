/*
 * Receives the calendar's month and week view switches and keeps the fragment it was given; a
 * switch leaves the shown records and marks untouched.
 */
package app.timeline.adapter;

import com.haibin.calendarview.CalendarView;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.TimeLineFragment;

//月视图和周视图切换：时间线不做处理
public class CalendarViewChangeListener implements CalendarView.OnViewChangeListener {
    private TimeLineFragment fragment;

    public CalendarViewChangeListener(TimeLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewChange(boolean isMonthView) {
    }
}
