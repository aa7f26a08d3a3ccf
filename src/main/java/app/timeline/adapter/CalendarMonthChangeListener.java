/*
 * Marks days with records when the calendar moves to a new month: it builds the month's time
 * window, queries the record table on a new thread and hands the sorted details to the fragment's
 * static marking method.
 */
package app.timeline.adapter;

import android.content.Context;

import com.haibin.calendarview.CalendarView;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.TimeLineFragment;

import java.util.List;

import app.database.plan.CompletePlanDetail;
import time.DateUtil;

//切换月份时，标记这个月有记录的日期（向前多查 6 天）
public class CalendarMonthChangeListener implements CalendarView.OnMonthChangeListener {
    private TimeLineFragment fragment;

    public CalendarMonthChangeListener(TimeLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMonthChange(int year, int month) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        // The month arrives 1-based and Calendar counts from 0, so month 3 sets March; clear()
        // first leaves the time at midnight.
        calendar.set(year, month - 1, 1);
        long start = calendar.getTimeInMillis() - 518400000L;
        long end = DateUtil.endOfMonth(calendar.getTimeInMillis());
        Context context = fragment.requireContext(); // 线程查完时碎片可能已离开
        new Thread(() -> {
            List<CompletePlanDetail> details = AppDatabase.getDatabase(context).getRecordDao()
                    .getPlanDetailsSortedByStart(start, end);
            TimeLineFragment.markSchemesForFragment(fragment, details);
        }).start();
    }
}
