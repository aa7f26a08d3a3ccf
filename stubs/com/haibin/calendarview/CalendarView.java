// Stands in for com.haibin.calendarview.CalendarView (not served): a month/week calendar keeping the selected day, scheme marks and ranges.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {
    final Map<String, Calendar> schemes = new HashMap<>();
    private final BaseView monthView;
    private final BaseView weekView;
    private final boolean rangeMode;
    private Calendar selected;
    private Calendar rangeStart;
    private Calendar rangeEnd;
    private int shownYear;
    private int shownMonth;
    private long weekStart;
    private boolean monthMode = true;

    private OnCalendarSelectListener selectListener;
    private OnCalendarRangeSelectListener rangeSelectListener;
    private OnCalendarLongClickListener longClickListener;
    private OnMonthChangeListener monthChangeListener;
    private OnViewChangeListener viewChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String monthClass = null, weekClass = null, mode = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name.equals("month_view")) {
                monthClass = attrs.getAttributeValue(i);
            } else if (name.equals("week_view")) {
                weekClass = attrs.getAttributeValue(i);
            } else if (name.equals("select_mode")) {
                mode = attrs.getAttributeValue(i);
            }
        }
        rangeMode = "range_mode".equals(mode);
        monthView = newView(context, monthClass);
        weekView = newView(context, weekClass);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(weekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekView.setVisibility(GONE);
        selected = today();
        showDay(selected);
    }

    private BaseView newView(Context context, String className) {
        try {
            // Both the month_view and week_view attributes must be set here, whereas the library
            // falls back to its own default views when they are absent.
            BaseView view = (BaseView) Class.forName(className).getConstructor(Context.class).newInstance(context);
            view.mDelegate = this;
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("month_view/week_view: " + className, e);
        }
    }

    private static Calendar dayOf(java.util.Calendar jc, int shownMonth) {
        Calendar c = new Calendar();
        c.setYear(jc.get(java.util.Calendar.YEAR));
        c.setMonth(jc.get(java.util.Calendar.MONTH) + 1);
        c.setDay(jc.get(java.util.Calendar.DAY_OF_MONTH));
        c.setCurrentMonth(c.getMonth() == shownMonth);
        c.setCurrentDay(c.sameDay(today()));
        return c;
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar c = new Calendar();
        c.setYear(now.get(java.util.Calendar.YEAR));
        c.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        c.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        c.setCurrentDay(true);
        c.setCurrentMonth(true);
        return c;
    }

    /** Shows the month and the week (weeks start on Sunday) that hold the day. */
    private void showDay(Calendar day) {
        java.util.Calendar jc = java.util.Calendar.getInstance();
        jc.clear();
        jc.set(day.getYear(), day.getMonth() - 1, day.getDay());
        // Weeks always start on Sunday here, whereas the library lets the week_start attribute
        // choose the first day of the week.
        jc.add(java.util.Calendar.DAY_OF_MONTH, 1 - jc.get(java.util.Calendar.DAY_OF_WEEK));
        weekStart = jc.getTimeInMillis();
        showMonth(day.getYear(), day.getMonth());
    }

    private void showMonth(int year, int month) {
        boolean changed = year != shownYear || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        java.util.Calendar jc = java.util.Calendar.getInstance();
        jc.clear();
        jc.set(year, month - 1, 1);
        jc.add(java.util.Calendar.DAY_OF_MONTH, 1 - jc.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            items.add(dayOf(jc, month));
            jc.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        monthView.mItems = items;
        jc.setTimeInMillis(weekStart);
        List<Calendar> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            week.add(dayOf(jc, month));
            jc.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        weekView.mItems = week;
        monthView.requestLayout();
        monthView.invalidate();
        weekView.invalidate();
        if (changed && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    void flip(int direction) {
        if (monthMode) {
            int m = shownYear * 12 + shownMonth - 1 + direction;
            showMonth(m / 12, m % 12 + 1);
        } else {
            java.util.Calendar jc = java.util.Calendar.getInstance();
            jc.setTimeInMillis(weekStart);
            jc.add(java.util.Calendar.DAY_OF_MONTH, 7 * direction);
            weekStart = jc.getTimeInMillis();
            showMonth(jc.get(java.util.Calendar.YEAR), jc.get(java.util.Calendar.MONTH) + 1);
        }
    }

    void onItemClick(Calendar day) {
        if (!isInRange(day)) {
            if (rangeMode && rangeSelectListener != null) {
                rangeSelectListener.onCalendarSelectOutOfRange(day);
            } else if (selectListener != null) {
                selectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        if (!rangeMode) {
            select(day, true);
            return;
        }
        if (rangeStart == null || rangeEnd != null || day.getTimeInMillis() < rangeStart.getTimeInMillis()) {
            rangeStart = day;
            rangeEnd = null;
        } else {
            rangeEnd = day;
        }
        showDay(day);
        if (rangeSelectListener != null) {
            rangeSelectListener.onCalendarRangeSelect(day, rangeEnd != null);
        }
    }

    void onItemLongClick(Calendar day) {
        if (longClickListener == null) {
            return;
        }
        if (isInRange(day)) {
            longClickListener.onCalendarLongClick(day);
        } else {
            longClickListener.onCalendarLongClickOutOfRange(day);
        }
    }

    private void select(Calendar day, boolean isClick) {
        selected = day;
        showDay(day);
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, isClick);
        }
    }

    boolean isSelected(Calendar day) {
        if (!rangeMode) {
            return day.sameDay(selected);
        }
        if (rangeStart == null) {
            return false;
        }
        long t = day.getTimeInMillis();
        return rangeEnd == null ? day.sameDay(rangeStart)
                : t >= rangeStart.getTimeInMillis() && t <= rangeEnd.getTimeInMillis();
    }

    boolean isInRange(Calendar day) {
        // A fixed span of years counts as in range here, whereas the library takes its bounds from
        // the min_year and max_year attributes.
        return day.getYear() >= 1900 && day.getYear() < 2100;
    }

    boolean isMonthMode() {
        return monthMode;
    }

    void setMonthMode(boolean month) {
        monthMode = month;
        monthView.setVisibility(month ? VISIBLE : GONE);
        weekView.setVisibility(month ? GONE : VISIBLE);
        if (viewChangeListener != null) {
            viewChangeListener.onViewChange(month);
        }
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        schemes.putAll(schemeDates);
        monthView.invalidate();
        weekView.invalidate();
    }

    /** Month (1-12) of today. */
    public int getCurMonth() {
        return today().getMonth();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void scrollToCurrent() {
        select(today(), false);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeSelectListener = listener;
    }

    public void setOnCalendarLongClickListener(OnCalendarLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnCalendarLongClickListener {
        void onCalendarLongClickOutOfRange(Calendar calendar);

        void onCalendarLongClick(Calendar calendar);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }
}
