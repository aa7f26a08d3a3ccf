/*
 * Computes local-time boundaries of the day, week, month and year that hold a millisecond instant,
 * and turns instants and lengths into the app's text forms. Every boundary starts from dayOf,
 * which clears the clock fields to midnight. End values are the next period's start minus one
 * millisecond, so each period is the closed range from its start to its end. Each formatter is
 * built per call from a pattern and the default locale.
 */
package time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Day, week, month and year boundaries (local time) and the app's time texts. */
public class DateUtil {
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());

    /**
     * Returns midnight at the start of the local day holding time, as a Calendar that callers can
     * shift further.
     */
    private static Calendar dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static long startOfDay(long time) {
        return dayOf(time).getTimeInMillis();
    }

    public static long endOfDay(long time) {
        Calendar calendar = dayOf(time);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // This is the next midnight minus one millisecond, so startOfDay through endOfDay covers
        // the whole day without reaching into the next one.
        return calendar.getTimeInMillis() - 1;
    }

    /** Monday 00:00 of the week that holds time. */
    public static long startOfWeek(long time) {
        Calendar calendar = dayOf(time);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and adding 5 mod 7 gives the days since
        // Monday. Monday gives (2+5)%7 = 0 and Sunday gives (1+5)%7 = 6, so a Sunday belongs to
        // the week that began six days earlier.
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -fromMonday);
        return calendar.getTimeInMillis();
    }

    public static long startOfMonth(long time) {
        Calendar calendar = dayOf(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static long endOfMonth(long time) {
        // Starting from day 1 before adding a month keeps the add from clamping. The 31st plus one
        // month could land on the last day of a shorter month instead of the first of the next.
        Calendar calendar = dayOf(startOfMonth(time));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static long startOfYear(long time) {
        Calendar calendar = dayOf(time);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    public static long endOfYear(long time) {
        // Starting from the year's first day gives midnight of the next year's first day, which is
        // one millisecond past the end.
        Calendar calendar = dayOf(startOfYear(time));
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis() - 1;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** "HH:mm" */
    public static String formatTime(long time) {
        return format("HH:mm", time);
    }

    /** "yyyy-MM-dd" */
    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** "MM-dd" */
    public static String formatDay(long time) {
        return format("MM-dd", time);
    }

    /** "yyyy-MM" */
    public static String formatMonth(long time) {
        return format("yyyy-MM", time);
    }

    /** "yyyy" */
    public static String formatYear(long time) {
        return format("yyyy", time);
    }

    /** A length in seconds as 1小时5分, 5分3秒 or 3秒. */
    public static String formatDuration(long seconds) {
        // For example, 3905 s gives hours 1 and minutes 5, so the text is 1小时5分 with the seconds
        // left out, while 303 s gives 5分3秒. Negative input fails both tests and falls to the
        // seconds form.
        long hours = seconds / 3600, minutes = seconds % 3600 / 60, secs = seconds % 60;
        if (hours > 0) return hours + "小时" + minutes + "分";
        if (minutes > 0) return minutes + "分" + secs + "秒";
        return secs + "秒";
    }

    /** The start of the day written as "y-M-d", or -1 when it does not parse. */
    public static long parseDate(String date) {
        try {
            // The single-letter pattern accepts padded and unpadded numbers alike. Since the text
            // carries no time, the result is midnight local time.
            return new SimpleDateFormat("y-M-d", Locale.getDefault()).parse(date).getTime();
        } catch (java.text.ParseException e) {
            return -1;
        }
    }

    /** A timer reading in milliseconds as HH:MM:SS. */
    public static String formatTimer(long millis) {
        long seconds = millis / 1000;
        // For example, 3725000 ms is 3725 s, written 01:02:05. Hours past 99 simply take more
        // digits, and any remainder below one second is dropped.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
