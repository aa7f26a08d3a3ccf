// Stands in for com.haibin.calendarview.Calendar (not served): one day of the calendar with its scheme marks.
package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Calendar {
    private int year;
    private int month;
    private int day;
    private boolean currentMonth;
    private boolean currentDay;
    private String scheme;
    private int schemeColor;
    private List<Scheme> schemes;

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public boolean isCurrentMonth() { return currentMonth; }
    void setCurrentMonth(boolean currentMonth) { this.currentMonth = currentMonth; }
    public boolean isCurrentDay() { return currentDay; }
    void setCurrentDay(boolean currentDay) { this.currentDay = currentDay; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public void setSchemeColor(int schemeColor) { this.schemeColor = schemeColor; }

    public void addScheme(Scheme scheme) {
        if (schemes == null) {
            schemes = new ArrayList<>();
        }
        schemes.add(scheme);
    }

    /** Local midnight of this day. */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /** Chinese lunar day ("初一".."三十"); the first day of a lunar month shows the month name. */
    public String getLunar() {
        // Gives an empty string before Android N, whereas the library works out the lunar text
        // with its own code on every API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "";
        }
        ChineseCalendar cc = new ChineseCalendar(new java.util.Date(getTimeInMillis()));
        int d = cc.get(ChineseCalendar.DAY_OF_MONTH);
        if (d == 1) {
            int m = cc.get(ChineseCalendar.MONTH);
            String[] names = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
            return (cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + names[m] + "月";
        }
        String[] nums = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        if (d <= 10) {
            return "初" + nums[d - 1];
        }
        if (d < 20) {
            return "十" + nums[d - 11];
        }
        if (d == 20) {
            return "二十";
        }
        if (d < 30) {
            return "廿" + nums[d - 21];
        }
        return "三十";
    }

    boolean sameDay(Calendar other) {
        return other != null && year == other.year && month == other.month && day == other.day;
    }

    /** Key of the scheme map: "yyyyMMdd". */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }

    public static class Scheme {
        final int color;
        final String text;

        public Scheme() {
            this(0, "");
        }

        public Scheme(int color, String text) {
            this.color = color;
            this.text = text;
        }
    }
}
