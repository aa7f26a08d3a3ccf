/*
 * Seeds a database with two plans, six finished runs and one unfinished run, then checks the
 * charts built from them. The charts checked are those of the analysis tab fragment,
 * TrendActivity, SinglePlanChartActivity and AnalyzeTrendActivity. Expected values are never
 * hard-coded per chart: hours() recomputes them from the same runs list that was inserted,
 * bucketed by start time. Chart data loads asynchronously, so each check first waits in await,
 * which polls while draining the main looper. Every test gets a new AppDatabase instance:
 * records() clears INSTANCE before seeding, and close() closes and clears it afterwards.
 */
package com.zenrefen.tomatotimetracker.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.TrendActivity;
import com.zenrefen.tomatotimetracker.ui.analyzefragment.NotificationsFragment;
import com.zenrefen.tomatotimetracker.ui.chartactivity.AnalyzeTrendActivity;
import com.zenrefen.tomatotimetracker.ui.chartactivity.SinglePlanChartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.database.plan.CompletePlan;
import app.stats.fragment.BarChartFragment;
import app.ui.listener.PieValueSelectListener;
import time.DateUtil;

/** The analysis tab, the trend screen and the plan charts on runs of two plans over several days. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    /**
     * Durations in milliseconds.
     */
    static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    /**
     * Local midnight of the current day. JUnit builds a new instance per test, so this is computed
     * for each test.
     */
    final long today = DateUtil.startOfDay(System.currentTimeMillis());
    /**
     * Holds only finished runs, so hours() never counts the unfinished run that is inserted
     * separately.
     */
    final List<CompletePlan> runs = new ArrayList<>();

    /** A finished run: it starts at start, is counted from 10 minutes later, for minutes. */
    void run(int pid, long start, long minutes) {
        // Counted time is completeTime minus beginTime, which equals minutes. For run(1, today + 9
        // h, 60), begin is 09:10 and complete is 10:10, so one hour is counted.
        CompletePlan run = new CompletePlan(pid, start, start + 10 * MIN);
        run.completeTime = start + 10 * MIN + minutes * MIN;
        runs.add(run);
    }

    @Before
    public void records() throws Exception {
        // Clearing the singleton makes getDatabase below build a new instance for this test.
        AppDatabase.INSTANCE = null;
        run(1, today + 9 * HOUR, 60);          // 阅读 today 1 h
        run(2, today + 10 * HOUR, 30);         // 跑步 today 0.5 h
        run(1, today + 11 * HOUR, 30);         // 阅读 today 0.5 h
        run(1, today - DAY + 9 * HOUR, 120);   // 阅读 yesterday 2 h
        run(2, today - DAY + 20 * HOUR, 15);   // 跑步 yesterday 0.25 h
        run(2, today - 3 * DAY + 9 * HOUR, 60);// 跑步 3 days ago 1 h
        // The completion time is left unset. The charts must leave this run out, and the per-plan
        // totals assert that they do.
        CompletePlan running = new CompletePlan(1, today + 12 * HOUR, today + 12 * HOUR); // unfinished
        // The inserts run on a separate thread, and join waits for it. Under Robolectric the test
        // thread is the main thread, and Room by default refuses database access on the main
        // thread.
        Thread t = new Thread(() -> {
            AppDatabase db = AppDatabase.getDatabase(App.context);
            Plan read = new Plan(1);
            read.pid = 1;
            read.name = "阅读";
            Plan sport = new Plan(2);
            sport.pid = 2;
            sport.name = "跑步";
            db.getPlanDao().insertPlans(read, sport);
            db.getRecordDao().insert(running);
            db.getRecordDao().insert(runs.toArray(new CompletePlan[0]));
        });
        t.start();
        t.join();
    }

    @After
    public void close() {
        // Closing and clearing the instance keeps the next test's records() from reusing this
        // handle.
        AppDatabase.INSTANCE.close();
        AppDatabase.INSTANCE = null;
    }

    /**
     * Polls up to 500 times at 10 ms each, about five seconds, draining the main looper so that
     * posted chart updates are applied. The final assertTrue fails the test if the condition never
     * became true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Hours of the runs whose start lies in [from, to). */
    float hours(int pid, long from, long to) {
        long ms = 0;
        for (CompletePlan r : runs) {
            // A pid of 0 selects every plan. Runs are bucketed by startTime, but the counted time
            // is completeTime minus beginTime. For today, plan 1 gives 1 h + 0.5 h = 1.5 h and
            // plan 2 gives 0.5 h.
            if ((pid == 0 || r.pid == pid) && r.startTime >= from && r.startTime < to) ms += r.completeTime - r.beginTime;
        }
        return ms / (float) HOUR;
    }

    static IDataSet<?> set(com.github.mikephil.charting.charts.Chart<?> chart) {
        // Every chart here holds a single data set, so index 0 is the only one read.
        return chart.getData().getDataSetByIndex(0);
    }

    @Test
    public void analysisTabTotalsPerPlanForEachPeriod() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationsFragment fragment = new NotificationsFragment();
        // commitNow attaches the fragment synchronously, so its view and barChart exist before the
        // first await.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        BarChart chart = fragment.barChart;
        await(() -> chart.getData() != null);

        // today: one bar per plan, labelled with its name, in hours; total in the description
        XAxis x = chart.getXAxis();
        // Each plan's bar is matched through its axis label, so the test does not depend on bar
        // order. Plan 1 is 1.5 h and plan 2 is 0.5 h, which gives a 2-hour total for the
        // description.
        assertEquals(2, set(chart).getEntryCount());
        for (int i = 0; i < 2; i++) {
            Entry e = set(chart).getEntryForIndex(i);
            String name = x.getValueFormatter().getAxisLabel(e.getX(), x);
            assertEquals(hours(name.equals("阅读") ? 1 : 2, today, today + DAY), e.getY(), 0.001f);
        }
        assertEquals("2小时0分", chart.getDescription().getText());

        // forward at now is refused with its toast, the period stays
        fragment.getView().findViewById(R.id.image_forward).performClick();
        // Moving forward from the current period is refused with the R.string.cannot toast, and
        // startTime stays at today.
        assertEquals(App.context.getString(R.string.cannot), ShadowToast.getTextOfLatestToast());
        assertEquals(today, fragment.startTime);

        // back: yesterday
        fragment.getView().findViewById(R.id.image_back).performClick();
        // Yesterday holds 2 h of plan 1 and 0.25 h of plan 2, for a total of 2 h 15 min.
        await(() -> "2小时15分".equals(chart.getDescription().getText()));
        assertEquals(today - DAY, fragment.startTime);
        assertEquals(2, set(chart).getEntryCount());

        // week: Monday 00:00 to Sunday 23:59:59.999
        fragment.getView().findViewById(R.id.button_week).performClick();
        long monday = DateUtil.startOfWeek(System.currentTimeMillis());
        assertEquals(monday, fragment.startTime);
        // Adding one hour to Monday plus six days keeps the point inside Sunday even when a
        // one-hour clock shift falls in that week.
        assertEquals(DateUtil.endOfDay(monday + 6 * DAY + HOUR), fragment.endTime);
        // The expected total is turned into seconds and rounded to the nearest second before
        // formatting, the same way the chart's description text is formatted.
        String total = DateUtil.formatDuration((long) (hours(0, monday, fragment.endTime) * 3600 + 0.5f));
        await(() -> total.equals(chart.getDescription().getText()));

        // all: every finished run
        fragment.getView().findViewById(R.id.button_all).performClick();
        // All six finished runs sum to 1 + 0.5 + 0.5 + 2 + 0.25 + 1 = 5.25 h, which gives 5 h 15
        // min.
        await(() -> "5小时15分".equals(chart.getDescription().getText()));
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.layout_adjust_date).getVisibility());

        // the menu opens the trend screen
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_trend));
        // The menu handler is called directly with a RoboMenuItem. The intent it starts is read
        // back from the host activity.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TrendActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void analysisTabShowsTheLastOfQuickStepsAfterTheTabIsLeft() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationsFragment fragment = new NotificationsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        BarChart chart = fragment.barChart;
        // Waits for today's first load to finish, so the later loads are the only ones still
        // pending.
        await(() -> "2小时0分".equals(chart.getDescription().getText()));

        // back twice, then leave, while both loads wait for the database: the day before
        // yesterday has no runs
        View back = fragment.getView().findViewById(R.id.image_back);
        // While this lock is held, INSTANCE is null during both back clicks and the removal of the
        // fragment. INSTANCE is put back before the lock is released, so the waiting loads then
        // find the same database.
        AppDatabase db = AppDatabase.INSTANCE;
        synchronized (AppDatabase.class) {
            AppDatabase.INSTANCE = null;
            back.performClick();
            back.performClick();
            host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            AppDatabase.INSTANCE = db;
        }
        // The chart must end up showing the second step, two days back, which has no runs: an
        // empty description and no entries.
        await(() -> "".equals(chart.getDescription().getText()));
        assertEquals(0, set(chart).getEntryCount());
    }

    @Test
    public void trendScreenShowsTodaysShareAndThe31DayLine() throws Exception {
        TrendActivity activity = Robolectric.buildActivity(TrendActivity.class).setup().get();
        PieChart pie = activity.findViewById(R.id.chart_percent);
        LineChart line = activity.findViewById(R.id.chart_line);
        await(() -> pie.getData() != null && line.getData() != null);

        // today's pie: one slice per plan in hours, the total in the centre
        assertEquals(2, set(pie).getEntryCount());
        // Slices are matched by label, in the same way as the bars: plan 1 is 1.5 h and plan 2 is
        // 0.5 h.
        for (int i = 0; i < 2; i++) {
            PieEntry e = (PieEntry) set(pie).getEntryForIndex(i);
            assertEquals(hours(e.getLabel().equals("阅读") ? 1 : 2, today, today + DAY), e.getValue(), 0.001f);
        }
        assertEquals("总2小时0分", pie.getCenterText().toString());
        PieEntry first = (PieEntry) set(pie).getEntryForIndex(0);
        // The listener is built and called directly. Selecting a slice puts its label and rounded
        // duration in the centre, and clearing the selection restores the total.
        PieValueSelectListener listener = new PieValueSelectListener(activity, pie);
        listener.onValueSelected(first, new Highlight(0, first.getValue(), 0));
        assertEquals(first.getLabel() + "\n" + DateUtil.formatDuration((long) (first.getValue() * 3600 + 0.5f)),
                pie.getCenterText().toString());
        listener.onNothingSelected();
        assertEquals("总2小时0分", pie.getCenterText().toString());

        // the line: 31 days ending today, daily totals in hours, labelled MM.dd
        assertEquals(31, set(line).getEntryCount());
        // Entry i is the day 30 − i days before today, so entry 30 is today. Adding one hour
        // before startOfDay keeps the step inside the intended day across a clock shift.
        for (int i = 0; i < 31; i++) {
            long day = DateUtil.startOfDay(today - (30 - i) * DAY + HOUR);
            assertEquals(hours(0, day, DateUtil.endOfDay(day) + 1), set(line).getEntryForIndex(i).getY(), 0.001f);
        }
        XAxis x = line.getXAxis();
        // The x-axis label for index 30 is today's date in MM.dd form.
        assertEquals(new java.text.SimpleDateFormat("MM.dd").format(today), x.getValueFormatter().getAxisLabel(30, x));

        // app usage stays switched off
        assertEquals(View.GONE, activity.findViewById(R.id.layout_app_use).getVisibility());
    }

    @Test
    public void appUsageStepsBackToTheDayAWeekAgo() throws Exception {
        ActivityController<TrendActivity> controller = Robolectric.buildActivity(TrendActivity.class);
        // The flag is set on the activity before setup, so it is already true when onCreate runs.
        controller.get().usageStatsEnabled = true;
        TrendActivity activity = controller.setup().get();
        // the seventh step reaches the day that holds the earliest time; the eighth is refused
        for (int i = 0; i < 8; i++) activity.prevButton.performClick();
        // After eight clicks the range start is seven days back, so the eighth click left the
        // range unchanged and showed the R.string.cannot toast.
        assertEquals(DateUtil.startOfDay(today - 7 * DAY + HOUR), activity.rangeStart);
        assertEquals(App.context.getString(R.string.cannot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singlePlanChartCountsFinishedRunsPerDay() throws Exception {
        Plan plan = new Plan(1);
        plan.pid = 1;
        plan.name = "阅读";
        Intent intent = new Intent(App.context, SinglePlanChartActivity.class).putExtra("plan", plan);
        // The plan reaches the activity through the "plan" extra, which carries only pid and name
        // here.
        SinglePlanChartActivity activity = Robolectric.buildActivity(SinglePlanChartActivity.class, intent).setup().get();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) != null);
        // Drains the main looper once more, so the charts are filled after their fragment appears.
        shadowOf(Looper.getMainLooper()).idle();

        // line (default): yesterday and today, unfinished run left out
        LineChart line = activity.findViewById(R.id.chart_line);
        // Plan 1 has runs only yesterday and today, so the line has two points. Today's unfinished
        // run adds nothing, and 2 h + 1.5 h gives the 3 h 30 min description.
        assertEquals(2, set(line).getEntryCount());
        assertEquals(hours(1, today - DAY, today), set(line).getEntryForIndex(0).getY(), 0.001f);
        assertEquals(hours(1, today, today + DAY), set(line).getEntryForIndex(1).getY(), 0.001f);
        assertEquals("3小时30分", line.getDescription().getText());

        // bar
        activity.findViewById(R.id.button_two).performClick();
        // Switching to the bar view posts its fragment change, and idling applies it before
        // bar_chart is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        BarChart bar = activity.findViewById(R.id.bar_chart);
        assertEquals(hours(1, today, today + DAY), set(bar).getEntryForIndex(1).getY(), 0.001f);

        // the bar fragment rebuilt from its parcelled arguments still holds bars
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        // Round-trips the shown fragment's arguments through a Parcel, the path they take when the
        // fragment is recreated. setDataPosition(0) rewinds the parcel before it is read back.
        Parcel parcel = Parcel.obtain();
        shown.getArguments().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without a class loader, the restored Bundle could not unmarshal values that use the
        // app's own classes.
        restored.setClassLoader(getClass().getClassLoader());
        BarChartFragment again = new BarChartFragment();
        again.setArguments(restored);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, again).commitNow();
        BarEntry restoredBar = again.barChart.getData().getDataSetByIndex(0).getEntryForIndex(0);
        // The rebuilt fragment's first bar is yesterday's 2 h of plan 1.
        assertEquals(hours(1, today - DAY, today), restoredBar.getY(), 0.001f);
    }

    /**
     * Opens AnalyzeTrendActivity for one range, with type 0, 1 or 2 for days, months or years and
     * the label "all". It returns once the loading view is gone and the looper has been drained.
     */
    AnalyzeTrendActivity analyze(int type, long start, long end) throws Exception {
        Intent intent = new Intent(App.context, AnalyzeTrendActivity.class)
                .putExtra("type", type).putExtra("start_time", start).putExtra("end_time", end).putExtra("label", "all");
        AnalyzeTrendActivity activity = Robolectric.buildActivity(AnalyzeTrendActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void analyzeTrendTotalsByDayMonthAndYear() throws Exception {
        // days: counted time (complete - begin), bucketed by the run's start
        AnalyzeTrendActivity days = analyze(0, today - 3 * DAY, today + DAY - 1);
        // The range runs from three days ago to the end of today, which gives four daily points: 1
        // h, 0, 2.25 h and 2 h.
        LineChart line = days.findViewById(R.id.chart_line);
        assertEquals(4, set(line).getEntryCount());
        for (int i = 0; i < 4; i++) {
            long day = DateUtil.startOfDay(today - (3 - i) * DAY + HOUR);
            assertEquals(hours(0, day, DateUtil.endOfDay(day) + 1), set(line).getEntryForIndex(i).getY(), 0.001f);
        }

        // months from the 31st of a month followed by a shorter one: one label per calendar month
        Calendar c = Calendar.getInstance();
        // Steps back month by month to the last day of a 31-day month. July and December are
        // skipped because the month after each also has 31 days, so the chosen month is always
        // followed by a shorter one.
        c.setTimeInMillis(today);
        do {
            c.add(Calendar.MONTH, -1);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        } while (c.get(Calendar.DAY_OF_MONTH) != 31 || c.get(Calendar.MONTH) == Calendar.JULY || c.get(Calendar.MONTH) == Calendar.DECEMBER);
        long from = c.getTimeInMillis();
        AnalyzeTrendActivity months = analyze(1, from, today + DAY - 1);
        line = months.findViewById(R.id.chart_line);
        XAxis x = line.getXAxis();
        c.setTimeInMillis(from);
        // Each point is checked against one calendar month. The cursor moves to the first instant
        // of the next month, so no month is skipped or repeated after a short month.
        for (int i = 0; i < set(line).getEntryCount(); i++) {
            long month = DateUtil.startOfMonth(c.getTimeInMillis());
            assertEquals(DateUtil.formatMonth(month), x.getValueFormatter().getAxisLabel(i, x));
            assertEquals(hours(0, month, DateUtil.endOfMonth(month) + 1), set(line).getEntryForIndex(i).getY(), 0.001f);
            c.setTimeInMillis(DateUtil.endOfMonth(month) + 1);
        }
        // After the loop, the cursor's previous instant lies in the current month, so the chart
        // ended exactly at this month.
        assertEquals(DateUtil.startOfMonth(today), DateUtil.startOfMonth(c.getTimeInMillis() - 1));

        // years: last year (empty) and this year
        long thisYear = DateUtil.startOfYear(today);
        AnalyzeTrendActivity years = analyze(2, DateUtil.startOfYear(thisYear - DAY), today + DAY - 1);
        line = years.findViewById(R.id.chart_line);
        x = line.getXAxis();
        assertEquals(2, set(line).getEntryCount());
        // The first point spans the whole previous year, since 400 days back from this year's
        // start is before it. It is compared with hours() rather than zero, so the check also
        // holds when the run from three days ago falls in last year.
        assertEquals(hours(0, thisYear - 400 * DAY, thisYear), set(line).getEntryForIndex(0).getY(), 0.001f);
        assertEquals(hours(0, thisYear, today + DAY), set(line).getEntryForIndex(1).getY(), 0.001f);
        assertEquals(DateUtil.formatYear(today), x.getValueFormatter().getAxisLabel(1, x));
        years.findViewById(R.id.button_two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, set((BarChart) years.findViewById(R.id.bar_chart)).getEntryCount());

        // no runs in the range: the chart buttons still open (empty) charts
        AnalyzeTrendActivity empty = analyze(0, 0, DAY);
        // A range at the very start of the epoch has no runs. Switching to bars must still produce
        // chart data, holding zero entries.
        empty.findViewById(R.id.button_two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((BarChart) empty.findViewById(R.id.bar_chart)).getData().getEntryCount());
    }
}
