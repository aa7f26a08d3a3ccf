/*
 * Drives MainActivity's timeline and archive destinations against a seeded database. The data is
 * three plans, one of them archived, and four runs: three touch today and one falls on otherDay.
 * Tests open the screen through open(), then act through row views, popup menus, dialogs and
 * calendar taps. They check results in the adapter, in toasts, in private fragment fields read by
 * reflection, and in the database. Every database read or write goes through onWorker, which runs
 * it on its own executor thread and blocks for the result. Asynchronous UI updates are awaited
 * with waitFor, which polls while draining the main looper.
 */
package com.zenrefen.tomatotimetracker.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.WriteSomethingActivity;
import com.zenrefen.tomatotimetracker.ui.archivefragment.ArchiveFragment;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.TimeLineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.archive.ArchivePlanAdapter;
import app.database.plan.CompletePlan;
import app.database.plan.CompletePlanDetail;
import app.timeline.adapter.AppUsageAdapter;
import app.timeline.adapter.DateTimePickerView;
import app.timeline.adapter.TimeLineAdapter;
import app.timeline.adapter.UsageLogAdapter;
import app.util.PreferenceStore;
import time.DateUtil;

/** The timeline and archive tabs inside MainActivity, on runs recorded across several days. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TimeLineTest {
    /**
     * Durations in milliseconds.
     */
    private static final long MIN = 60000L, HOUR = 60 * MIN;
    /**
     * Kept so a test can move the activity through pause, resume, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TimeLineFragment fragment;
    /**
     * Local midnight of the current day; runs are placed relative to it.
     */
    private long today;
    private long otherDay;

    @Before
    public void setUp() {
        AppDatabase.INSTANCE = null;
        today = DateUtil.startOfDay(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today);
        // Two days earlier, or two days later when today is the 1st or 2nd. The result always
        // falls between the 1st and the end of the current month, so it lies in the month grid
        // shown first.
        c.add(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) > 2 ? -2 : 2);
        otherDay = c.getTimeInMillis();
        onWorker(() -> {
            db().getPlanDao().insertPlans(plan(1, "读书", false), plan(2, "跑步", false), plan(3, "旧计划", true));
            // Run 1 starts 30 min before midnight and ends 30 min after it, so it spans two days.
            // Run 2 starts at 09:00, begins counting at 09:05 and completes at 09:30. Run 3 is
            // 14:00–15:00 for plan 2, and run 4 is 10:00–11:00 on otherDay.
            db().getRecordDao().insert(run(1, 1, today - 30 * MIN, today - 30 * MIN, today + 30 * MIN),
                    run(2, 1, today + 9 * HOUR, today + 9 * HOUR + 5 * MIN, today + 9 * HOUR + 30 * MIN),
                    run(3, 2, today + 14 * HOUR, today + 14 * HOUR, today + 15 * HOUR),
                    run(4, 2, otherDay + 10 * HOUR, otherDay + 10 * HOUR, otherDay + 11 * HOUR));
        });
    }

    @After
    public void tearDown() {
        // Clearing the singleton makes the next setUp build a new instance.
        AppDatabase.INSTANCE = null;
    }

    @Test
    public void showsRunsOfTheDayAndOfAPickedDay() {
        TimeLineAdapter adapter = open();
        // Row 0 is the run that started before midnight, so it shows a secondary start label with
        // its own day.
        assertEquals("读书", text(0, R.id.text_plan_name));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.text_start_time_sub).getVisibility());
        assertEquals(DateUtil.formatDay(today - 30 * MIN), text(0, R.id.text_start_time_sub));
        // The 25 min is complete minus begin (09:30 − 09:05), while the span shown is start to
        // complete. For this run the text is expected to end with the maybe_paused_during string.
        assertTrue(text(1, R.id.text_time).startsWith("09:00-09:30 25分0秒"));
        assertTrue(text(1, R.id.text_time).endsWith(activity.getString(R.string.maybe_paused_during)));
        assertEquals("跑步", text(2, R.id.text_plan_name));
        // Row 2's run starts today, so no secondary day label is shown.
        assertEquals(View.GONE, row(2).findViewById(R.id.text_start_time_sub).getVisibility());

        tapDay(otherDay);
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals(otherDay + 10 * HOUR, adapter.records.get(0).startTime);
    }

    @Test
    public void marksDaysWithRunsAsTheMonthChanges() throws Exception {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(today);
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, 15);
        onWorker(() -> db().getRecordDao().insert(run(5, 1, next.getTimeInMillis() + HOUR, next.getTimeInMillis() + HOUR,
                next.getTimeInMillis() + 2 * HOUR)));
        open();
        Map<String, ?> marks = marks();
        // marks() returns the fragment's live map, so waiting on it sees entries added by later
        // loads. key(today − HOUR) is the previous day, where run 1 started.
        waitFor(() -> marks.containsKey(key(otherDay)));
        assertTrue(marks.containsKey(key(today)));
        assertTrue(marks.containsKey(key(today - HOUR)));
        // The run added next month is not marked until that month is shown.
        assertFalse(marks.containsKey(key(next.getTimeInMillis())));

        tapCell(41); // the last cell of the month grid is in the next month
        waitFor(() -> marks.containsKey(key(next.getTimeInMillis())));
    }

    @Test
    public void timeLabelToggleIsKeptAndItsHintOffered() {
        open();
        // Opening the timeline shows a hint dialog, and its positive button sets the flag checked
        // below.
        Dialog hint = ShadowDialog.getLatestDialog();
        ((AlertDialog) hint).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PreferenceStore.tomatoPrefs.getBoolean("show_time_style_change_hint", false));

        row(0).findViewById(R.id.layout_left).performClick();
        idle();
        // Tapping the left area of a row switches the time style. The read defaults to true, so
        // this checks that false was written.
        assertFalse(PreferenceStore.tomatoPrefs.getBoolean("show_time_or_timestr", true));
        assertEquals(DateUtil.formatDay(today - HOUR), text(0, R.id.text_start_time));
        assertEquals(DateUtil.formatDay(today), text(1, R.id.text_start_time));
        // In the new style, row 0 shows the previous day's date and row 1 shows today's. Row 2, on
        // the same day as row 1, is expected to show nothing.
        assertEquals("", text(2, R.id.text_start_time));
    }

    @Test
    public void deletesWithUndoAndUnmarksTheEmptiedDay() {
        TimeLineAdapter adapter = open();
        tapDay(otherDay);
        waitFor(() -> adapter.getItemCount() == 1);
        // performLongClick returns true only if a handler consumed the press, which here opens the
        // row's popup menu.
        assertTrue(row(0).findViewById(R.id.layout_background).performLongClick());
        clickMenu(R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_delete).performClick();
        waitFor(() -> adapter.getItemCount() == 0);
        assertNull(onWorker(() -> db().getRecordDao().getCompletePlanByCpid(4)));
        // Deleting the only run of otherDay must also remove that day's mark.
        assertFalse(marks().containsKey(key(otherDay)));

        ViewGroup snackbar = activity.findViewById(R.id.snackbar_container);
        assertTrue(find(snackbar, TextView.class, "已删除") != null);
        find(snackbar, TextView.class, "撤销").performClick();
        // Undo reinserts the same cpid 4, and the list is expected to show it again.
        waitFor(() -> onWorker(() -> db().getRecordDao().getCompletePlanByCpid(4)) != null);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void changesDurationRefusingOneLongerThanTheRun() {
        TimeLineAdapter adapter = open();
        menuOn(1, R.id.menu_change_time);
        // The picker's listener is called directly. Forty minutes is longer than run 2's 30-minute
        // span from 09:00 to 09:30, so saving is refused and beginTime stays at 09:05.
        adapter.timePickerDialog.timeListener.onTimeChanged(40);
        adapter.timePickerDialog.findViewById(R.id.button).performClick();
        assertEquals("时间设置的太大", ShadowToast.getTextOfLatestToast());
        assertEquals(today + 9 * HOUR + 5 * MIN, saved(2).beginTime);

        menuOn(1, R.id.menu_change_time);
        adapter.timePickerDialog.timeListener.onTimeChanged(20);
        adapter.timePickerDialog.findViewById(R.id.button).performClick();
        // Twenty minutes is accepted, and beginTime becomes complete minus 20 min: 09:30 − 20 min
        // = 09:10.
        waitFor(() -> saved(2).beginTime == today + 9 * HOUR + 10 * MIN);
    }

    @Test
    public void changesStartEndAndPlanRefusingInvalidTimes() {
        TimeLineAdapter adapter = open();
        menuOn(1, R.id.menu_adjust_start_time);
        pick(adapter.timeDialog, 9, 40);
        // A start of 09:40 is later than the 09:30 completion, so it is refused with the
        // time_set_lately toast.
        assertEquals(activity.getString(R.string.time_set_lately), ShadowToast.getTextOfLatestToast());
        pick(adapter.timeDialog, 9, 20);
        waitFor(() -> saved(2).startTime == today + 9 * HOUR + 20 * MIN);
        // Moving the start from 09:00 to 09:20 also moves beginTime by 20 min, from 09:05 to
        // 09:25, keeping the 5-minute gap between them.
        assertEquals(today + 9 * HOUR + 25 * MIN, saved(2).beginTime);

        menuOn(1, R.id.menu_adjust_complete_time);
        pick(adapter.timeDialog, 9, 10);
        // A completion of 09:10 is before the new 09:20 start, so it is refused with the
        // time_set_early toast.
        assertEquals(activity.getString(R.string.time_set_early), ShadowToast.getTextOfLatestToast());
        pick(adapter.timeDialog, 10, 0);
        waitFor(() -> saved(2).completeTime == today + 10 * HOUR);

        menuOn(1, R.id.menu_change_plan);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the plan list is expected to be the second plan, pid 2.
        choices.performItemClick(null, 1, 1);
        waitFor(() -> saved(2).pid == 2);
        assertEquals("您已将 读书 更改为 跑步", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteOpensWriteSomethingForTheRun() {
        open();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // Row 2 is run 3, so the note screen must receive cpid 3.
        menuOn(2, R.id.menu_write_something);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteSomethingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("cpid", -1));
    }

    @Test
    public void appsUsedDuringARunAfterUsageAccessIsAsked() {
        TimeLineAdapter adapter = open();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // Without usage access, the menu item sends the user to the system usage-access settings
        // instead of listing apps.
        grantUsageAccess(AppOpsManager.MODE_ERRORED);
        menuOn(2, R.id.menu_run_apps);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        grantUsageAccess(AppOpsManager.MODE_ALLOWED);
        install("com.example.reader", "阅读器");
        install("com.example.music", "音乐");
        install("com.example.launcher", "桌面");
        // Registers the fake launcher as the home app, so its usage is expected to be left out of
        // the list.
        android.content.pm.ResolveInfo home = new android.content.pm.ResolveInfo();
        home.activityInfo = new android.content.pm.ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        UsageStatsManager usm = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        // Against run 3 (14:00–15:00), the events give the reader 14:00–14:20, the music app
        // 14:30–14:35 and the launcher 14:35–14:55.
        long t = today + 14 * HOUR;
        shadowOf(usm).addEvent("com.example.reader", t, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent("com.example.reader", t + 20 * MIN, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf(usm).addEvent("com.example.music", t + 30 * MIN, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent("com.example.music", t + 35 * MIN, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf(usm).addEvent("com.example.launcher", t + 35 * MIN, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent("com.example.launcher", t + 55 * MIN, UsageEvents.Event.ACTIVITY_PAUSED);
        menuOn(2, R.id.menu_run_apps);
        RecyclerView list = adapter.appsDialog.findViewById(R.id.recycler_view);
        AppUsageAdapter apps = (AppUsageAdapter) list.getAdapter();
        // Only the reader and the music app are listed, with the reader first at 20 min.
        waitFor(() -> apps.getItemCount() == 2);
        assertEquals("阅读器", apps.apps.get(0).label);
        assertEquals(20 * MIN, apps.apps.get(0).usedTime);

        // Choosing the reader and confirming is expected to move run 3's beginTime to t + 40 min.
        apps.onItemClickListener.onItemClick(apps.apps.get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> saved(3).beginTime == t + 40 * MIN);
    }

    @Test
    public void addsARunByHandOnThePickedDay() throws Exception {
        TimeLineAdapter adapter = open();
        tapDay(otherDay);
        waitFor(() -> adapter.getItemCount() == 1);
        // The insert menu item opens an overlay whose defaults are the first plan and the picked
        // day.
        shadowOf(activity).clickMenuItem(R.id.insert);
        waitFor(() -> overlay() != null);
        View overlay = overlay();
        assertEquals("读书", ((TextView) overlay.findViewById(R.id.text_plan_name)).getText().toString());
        assertTrue(((TextView) overlay.findViewById(R.id.text_start_time)).getText().toString()
                .startsWith(DateUtil.formatDate(otherDay)));

        grantUsageAccess(AppOpsManager.MODE_ALLOWED);
        install("com.example.reader", "阅读器");
        UsageStatsManager usm = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        long launched = System.currentTimeMillis() - HOUR;
        // One foreground event an hour ago gives the usage-log dialog a single entry.
        shadowOf(usm).addEvent("com.example.reader", launched, UsageEvents.Event.MOVE_TO_FOREGROUND);
        overlay.findViewById(R.id.image_record).performClick();
        RecyclerView log = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recycler_view);
        waitFor(() -> log.getAdapter().getItemCount() == 1);
        assertEquals("阅读器", ((UsageLogAdapter) log.getAdapter()).sortedList.get(0).label);
        log.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing the log entry and then the first option of the follow-up dialog sets the start
        // to that app's launch time.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(DateUtil.formatDateTime(launched),
                ((TextView) overlay.findViewById(R.id.text_start_time)).getText().toString());

        // The picks set the start to 00:00, the completion to 23:00 and the start to 21:00. A
        // completion of 20:00 is then refused because it is before 21:00, so the earlier 23:00
        // stays.
        overlay.findViewById(R.id.text_start_time).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), otherDay, 0, 0);
        overlay.findViewById(R.id.text_complete_time).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), otherDay, 23, 0);
        overlay.findViewById(R.id.text_start_time).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), otherDay, 21, 0);
        overlay.findViewById(R.id.text_complete_time).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), otherDay, 20, 0);
        assertEquals(activity.getString(R.string.time_set_early), ShadowToast.getTextOfLatestToast());
        overlay.findViewById(R.id.text_ok).performClick();
        waitFor(() -> "插入时间成功".equals(ShadowToast.getTextOfLatestToast()));
        // The inserted run gets cpid 5, the next free id after the four seeded runs.
        CompletePlan added = saved(5);
        assertEquals(otherDay + 21 * HOUR, added.startTime);
        assertEquals(otherDay + 23 * HOUR, added.completeTime);
        assertEquals(2, adapter.getItemCount());
        // overlay() returns null once the overlay window has been detached.
        assertNull(overlay());
    }

    @Test
    public void insertAfterTheChosenPlanIsDeletedOffersTheFirstPlan() {
        open();
        shadowOf(activity).clickMenuItem(R.id.insert);
        waitFor(() -> overlay() != null);
        overlay().findViewById(R.id.text_plan_name).performClick();
        // Item 2 of the plan list is the plan chosen here; deleting plan 3 below makes that choice
        // stale.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        overlay().findViewById(R.id.text_cancel).performClick();
        idle(); // the window manager detaches the closed window on the looper
        onWorker(() -> db().getPlanDao().deletePlan(plan(3, "旧计划", true)));
        shadowOf(activity).clickMenuItem(R.id.insert);
        waitFor(() -> overlay() != null);
        // With the earlier choice deleted, the overlay falls back to the first plan.
        assertEquals("读书", ((TextView) overlay().findViewById(R.id.text_plan_name)).getText().toString());
    }

    @Test
    public void leavingBeforeTheDayHasLoadedThrowsNothing() throws Exception {
        open();
        Throwable[] thrown = new Throwable[1];
        // Any exception thrown on another thread is caught in thrown[0]. The previous handler is
        // restored in finally, so later tests are not affected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        try {
            synchronized (AppDatabase.class) { // the reload that resume starts waits here for the database
                AppDatabase.INSTANCE = null;
                // Resuming starts a reload, which then waits on the lock. The activity is
                // destroyed while the reload is still waiting.
                controller.pause().resume();
                controller.pause().stop().destroy();
            }
            // After the lock is released, the loop waits up to about a second for a throw. The
            // looper is then drained, so posted callbacks also run against the destroyed screen.
            for (int i = 0; i < 50 && thrown[0] == null; i++) {
                Thread.sleep(20);
            }
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(thrown[0]);
    }

    @Test
    public void archiveListsArchivedPlansAndRestoresOne() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getNavController().navigate(R.id.navigation_archive);
        idle();
        ArchiveFragment archive = (ArchiveFragment) current();
        ArchivePlanAdapter adapter = archive.adapter;
        // Only plan 3 is archived, so the archive list holds one item.
        waitFor(() -> adapter.getItemCount() == 1);
        RecyclerView list = archive.rootView.findViewById(R.id.recyclerView);
        View item = list.getLayoutManager().findViewByPosition(0);
        assertEquals("旧计划", ((TextView) item.findViewById(R.id.text_name)).getText().toString());
        item.performClick();
        // Tapping an archived plan only shows a toast saying it cannot be run.
        assertEquals(activity.getString(R.string.archive_cannot_execute), ShadowToast.getTextOfLatestToast());

        assertTrue(item.performLongClick());
        clickMenu(R.id.restore);
        waitFor(() -> adapter.getItemCount() == 0);
        // After the restore, all three plans count as unarchived.
        assertEquals(3, onWorker(() -> db().getPlanDao().getUnarchivedPlans()).size());
    }

    // ---- helpers ----

    private TimeLineAdapter open() {
        // Builds MainActivity, navigates to the timeline and waits until runs 1 to 3 are listed.
        // Run 1 appears even though it started the previous day.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.getNavController().navigate(R.id.navigation_time_line);
        idle();
        fragment = (TimeLineFragment) current();
        TimeLineAdapter adapter = adapter();
        waitFor(() -> adapter.getItemCount() == 3);
        return adapter;
    }

    private Object current() {
        // The fragment shown by navigation is the NavHostFragment's primary navigation fragment,
        // not a child of the activity's own fragment manager.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private RecyclerView list() {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    private TimeLineAdapter adapter() {
        return (TimeLineAdapter) list().getAdapter();
    }

    private View row(int i) {
        // Idling first applies any pending layout. findViewByPosition returns null for rows that
        // are not laid out.
        idle();
        return list().getLayoutManager().findViewByPosition(i);
    }

    private String text(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private void menuOn(int i, int itemId) {
        row(i).findViewById(R.id.image_edit).performClick();
        clickMenu(itemId);
    }

    private void clickMenu(int itemId) {
        // Reads the item list from the latest popup window and clicks the item whose menu id
        // matches. An id missing from the menu clicks nothing.
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, null);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private void pick(Dialog dialog, int hour, int minute) {
        pick(dialog, null, hour, minute);
    }

    /**
     * Sets the date only when a day is given, then the time, then confirms. Both AndroidX and
     * framework dialogs reach this method, and each exposes its positive button through its own
     * class.
     */
    private void pick(Dialog dialog, Long day, int hour, int minute) {
        DateTimePickerView picker = find(dialog.getWindow().getDecorView(), DateTimePickerView.class, null);
        if (day != null) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(day);
            picker.datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        picker.timePicker.setHour(hour);
        picker.timePicker.setMinute(minute);
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    private void tapDay(long day) {
        Calendar grid = Calendar.getInstance();
        grid.setTimeInMillis(today);
        grid.set(Calendar.DAY_OF_MONTH, 1);
        // With Sunday as DAY_OF_WEEK 1, this moves back to the Sunday on or before the 1st, which
        // is the grid's first cell. If the 1st is a Wednesday (4), the grid starts three days
        // earlier, so the 5th becomes cell 7.
        grid.add(Calendar.DAY_OF_MONTH, 1 - grid.get(Calendar.DAY_OF_WEEK));
        // Rounding the day difference absorbs a one-hour clock shift between the two dates.
        tapCell((int) Math.round((day - grid.getTimeInMillis()) / (24.0 * HOUR)));
    }

    private void tapCell(int cell) {
        CalendarView calendar = fragment.getView().findViewById(R.id.calendar_view);
        View month = calendar.getChildAt(0);
        // The grid has 7 columns and 6 rows, and the touch lands at the centre of the cell. Cell
        // 41 falls in column 6 and row 5.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = (cell / 7 + 0.5f) * month.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down event followed by an up event at the same point, 50 ms later, acts as a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Reads the private schemeDates map by reflection and returns the fragment's own map. Any
     * reflection failure fails the test.
     */
    @SuppressWarnings("unchecked")
    private Map<String, ?> marks() {
        try {
            java.lang.reflect.Field f = TimeLineFragment.class.getDeclaredField("schemeDates");
            f.setAccessible(true);
            return (Map<String, ?>) f.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private View overlay() {
        try {
            java.lang.reflect.Field f = TimeLineFragment.class.getDeclaredField("backKeyOverlay");
            f.setAccessible(true);
            View v = (View) f.get(fragment);
            // A detached overlay counts as closed, so null is returned for it as well.
            return v != null && v.isAttachedToWindow() ? v : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String key(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Builds the same eight-digit key as the marks map. The month gets +1 because Calendar
        // months start at 0.
        return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private void grantUsageAccess(int mode) {
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage-stats app op for this app's uid and package. MODE_ALLOWED grants access,
        // and MODE_ERRORED denies it.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                activity.getPackageName(), mode);
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED and an icon let the usage lists load each app's label and icon from the
        // package manager.
        info.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_INSTALLED;
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable(0xFF00FF00));
    }

    /**
     * Searches the tree depth first and returns the first match in pre-order, or null. A text
     * filter is applied only to views that are TextViews.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AppDatabase db() {
        return AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    private static Plan plan(int pid, String name, boolean archived) {
        Plan plan = new Plan(pid);
        plan.pid = pid;
        plan.name = name;
        plan.isArchive = archived;
        return plan;
    }

    private static CompletePlan run(int cpid, int pid, long start, long begin, long complete) {
        // The constructor takes pid, start and begin. cpid is set explicitly so tests can look
        // runs up by a known id.
        CompletePlan run = new CompletePlan(pid, start, begin);
        run.cpid = cpid;
        run.completeTime = complete;
        return run;
    }

    private CompletePlan saved(int cpid) {
        return onWorker(() -> db().getRecordDao().getCompletePlanByCpid(cpid));
    }

    private static void onWorker(Runnable r) {
        // Wraps the Runnable as a Callable that returns null, so it follows the same blocking
        // path.
        onWorker(() -> {
            r.run();
            return null;
        });
    }

    private static <T> T onWorker(java.util.concurrent.Callable<T> c) {
        try {
            // Each call gets its own single-thread executor, and get() blocks until the work
            // finishes. Any failure, including one thrown by the work, becomes an AssertionError.
            return java.util.concurrent.Executors.newSingleThreadExecutor().submit(c).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 20 ms and runs the tasks that come due, including
        // short delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 100 times at 20 ms each, about two seconds. The assert then fails the test
        // on timeout, and a final idle lets follow-up updates settle.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
        idle();
    }
}
