/*
 * Robolectric tests drive a plan run through the timing screen and its bound service, covering
 * count-up and countdown runs, pause and continue, notification buttons, the half-hour hint, the
 * settings switches, the plan action at start, a shortcut while another plan runs, and the
 * calendar-style flip view. Each test stores a plan with addPlan, then calls open(), which creates
 * the screen, builds and binds the service by hand and swaps out its scheduler. From then on, time
 * moves only through tick(): it advances the looper clock, runs the service ticker once and drains
 * the main looper. Results are read from the screen's views, the records and plans in the
 * database, and the running cpid in PreferenceStore. close() stops the service scheduler and drops
 * the database singleton after every test.
 */
package com.zenrefen.tomatotimetracker.timing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.database.plan.CompletePlan;
import app.util.PreferenceStore;

import com.zenrefen.library.FlipView;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.countdowncalendarstyleactivity.CountdownCalendarStyleActivity;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.CircleRingView;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.UpdateTimeService;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowTimeActivity;

/**
 * Timing a plan through the timing screen and its service. The timing classes read the clock
 * through System.currentTimeMillis; instrumenting their packages puts that on the looper clock,
 * and each tick() lets that much time pass and runs the service's one-second ticker once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.zenrefen.tomatotimetracker.ui.windowtimeactivity", "app.ui.listener2",
        "app.tomato.core.ui", "app.core.base.countdown"})
public class TimingTest {
    private Application app;
    private AppDatabase db;
    // Set by open(). It stays null in a test that never opens the screen, which is why close()
    // checks it before stopping the scheduler.
    private UpdateTimeService service;
    private WindowTimeActivity activity;
    // Incremented once for each MediaPlayer the code under test creates. Tests compare it with the
    // number of sounds they expect.
    private int soundsPlayed;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        // close() closes this instance and clears AppDatabase.INSTANCE, so a later test is not
        // handed the closed instance back.
        db = AppDatabase.getDatabase(app);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> soundsPlayed++);
        // Screens are resumed without attaching a window, so no traversal holds back the posts
        // the service makes; frames (the flip animation) run only as the test lets time pass.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void close() {
        if (service != null) {
            service.stopScheduler();
        }
        db.close();
        // Without this reset, the static field would keep pointing at the database closed above.
        AppDatabase.INSTANCE = null;
    }

    // Runs the work on a new single-thread executor and blocks until it returns, so every database
    // call happens off the main thread. A failure in the work is rethrown from get() wrapped in an
    // ExecutionException.
    private static <T> T bg(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    // Runs every main-looper task that is due at the current clock time, without moving the clock.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // In these tests, type 0 counts up and type 1 counts down from minutes. The company string
    // carries the plan action tried in planActionRunsAtStart. The row is read back by name so
    // callers get the stored plan and its pid, which is why each test gives its plans distinct
    // names.
    private Plan addPlan(String name, int type, int minutes, String company) throws Exception {
        Plan plan = new Plan(System.nanoTime());
        plan.name = name;
        plan.type = type;
        plan.minutes = minutes;
        plan.company = company;
        return bg(() -> {
            db.getPlanDao().insertPlans(plan);
            return db.getPlanDao().findByName(name);
        });
    }

    private Plan plan(int pid) throws Exception {
        return bg(() -> db.getPlanDao().findByPid(pid));
    }

    private CompletePlan record(int cpid) throws Exception {
        return bg(() -> db.getRecordDao().getCompletePlanByCpid(cpid));
    }

    /**
     * Opens the timing screen as a plan tap does; the service it starts gets bound once the
     * screen's onCreate has put the plan into the service intent.
     */
    private WindowTimeActivity open(Intent intent) {
        // Only create() runs here, so onCreate starts the service before the binding below is
        // registered.
        ActivityController<WindowTimeActivity> controller = Robolectric.buildActivity(WindowTimeActivity.class, intent).create();
        activity = controller.get();
        // getNextStartedService consumes the intent the screen started, and the assert checks that
        // it targets the timing service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateTimeService.class.getName(), started.getComponent().getClassName());
        // The service is built from the exact intent the screen prepared, so it sees the plan that
        // onCreate put there.
        service = Robolectric.buildService(UpdateTimeService.class, started).create().get();
        // onBind is called directly so that its binder can be handed to the shadow below.
        IBinder binder = service.onBind(started);
        // The test drives the ticks below instead of the service's own one-second thread.
        service.scheduler.shutdownNow();
        // The service gets an executor with nothing scheduled, so its scheduler field stays usable
        // for stopScheduler in close().
        service.scheduler = Executors.newSingleThreadScheduledExecutor();
        // When the screen binds during start, Robolectric returns this binder, so the screen talks
        // to the same service instance that tick() drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateTimeService.class), binder);
        controller.start().postCreate(null).resume();
        // Runs the work the lifecycle calls posted, such as the binding callback, so the screen
        // shows the plan before the test asserts.
        idle();
        return activity;
    }

    private WindowTimeActivity open(Plan plan) {
        return open(new Intent(app, WindowTimeActivity.class).putExtra("pid", plan.pid));
    }

    // The order matters: the clock moves first, so the one ticker run reads the full elapsed time,
    // and idle() then applies the UI updates the ticker posted. For example, tick(65) right after
    // opening shows 00:01:05.
    private void tick(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The ticker runs on the service's scheduler thread.
        Executors.newSingleThreadExecutor().submit(service.ticker).get();
        idle();
    }

    private String shownTime() {
        return activity.frameLayout.timeText.getText().toString();
    }

    @Test
    public void forwardPlanCountsUpPausesContinuesAndSavesTheRun() throws Exception {
        Plan plan = addPlan("读书", 0, 25, null);
        open(plan);
        // Opening the plan starts a run whose record id is kept as the running cpid. A
        // completeTime of 0 marks that record as unfinished.
        int cpid = (int) PreferenceStore.getRunningCpid();
        CompletePlan run = record(cpid);
        assertEquals(plan.pid, run.pid);
        assertEquals(0, run.completeTime);
        assertEquals(plan.pid, PreferenceStore.tomatoPrefs.getInt("latest_run_plan", -1));
        assertEquals("读书", activity.frameLayout.planNameText.getText().toString());
        assertEquals("00:00:00", shownTime());

        tick(65);
        assertEquals("00:01:05", shownTime());

        activity.frameLayout.pauseText.performClick();
        assertTrue(record(cpid).pause);
        assertTrue(plan(plan.pid).isPause());
        // While paused, no cpid is marked as running.
        assertEquals(-1, PreferenceStore.getRunningCpid());
        assertEquals(View.VISIBLE, activity.frameLayout.continueOrOverLayout.getVisibility());
        tick(30);
        // The 30 seconds spent paused are not added to the shown time.
        assertEquals("00:01:05", shownTime());

        activity.frameLayout.continueText.performClick();
        assertFalse(plan(plan.pid).isPause());
        assertEquals(cpid, PreferenceStore.getRunningCpid());
        tick(10);
        assertEquals("00:01:15", shownTime());

        // While running the top icon asks twice before it ends the run.
        activity.frameLayout.giveUpImage.performClick();
        assertFalse(activity.isFinishing());
        activity.frameLayout.giveUpImage.performClick();
        CompletePlan saved = record(cpid);
        assertFalse(saved.pause);
        // The saved length is 65 s plus 10 s of running. The 30 s pause pushed beginTime that far
        // past startTime.
        assertEquals(75_000, saved.completeTime - saved.beginTime);
        assertEquals(30_000, saved.beginTime - saved.startTime);
        assertEquals(-1, PreferenceStore.getRunningCpid());
        assertEquals("计划结束", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Ending the run also stops the service.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void runUnderFiveSecondsIsDropped() throws Exception {
        open(addPlan("跑步", 0, 25, null));
        int cpid = (int) PreferenceStore.getRunningCpid();
        tick(3);
        activity.frameLayout.giveUpImage.performClick();
        activity.frameLayout.giveUpImage.performClick();
        // After only 3 s the run is below the 5-second minimum, so its record is removed instead
        // of saved.
        assertNull(record(cpid));
        assertEquals("少于5秒", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, PreferenceStore.getRunningCpid());
    }

    @Test
    public void countdownRunsOutWithNotificationVibrationAndHint() throws Exception {
        Plan plan = addPlan("番茄", 1, 1, null);
        open(plan);
        int cpid = (int) PreferenceStore.getRunningCpid();
        // A one-minute countdown starts at its full length and goes down as ticks pass.
        assertEquals("00:01:00", shownTime());
        tick(20);
        assertEquals("00:00:40", shownTime());
        CircleRingView ring = activity.frameLayout.circleRingView;
        assertEquals(126, ring.sweepAngle);

        // The remaining 40 seconds bring the countdown to zero, which sends notification 1,
        // vibrates, plays one sound and saves the run.
        tick(40);
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("番茄，计时结束", done.extras.getString(Notification.EXTRA_TITLE));
        assertArrayEquals(new long[]{0, 500, 500, 500},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals(1, soundsPlayed);
        CompletePlan saved = record(cpid);
        // A finished countdown saves exactly its planned 60 seconds.
        assertEquals(60_000, saved.completeTime - saved.beginTime);
        assertEquals(-1, PreferenceStore.getRunningCpid());
        assertTrue(activity.isFinishing());

        // The ring draws with its track colour.
        ring.layout(0, 0, 100, 100);
        ring.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void notificationButtonsPauseContinueAndEnd() throws Exception {
        // With this preference set, the service runs in the foreground under notification id 2,
        // with pause and refresh actions.
        PreferenceStore.defaultPrefs.edit().putBoolean("timing_notification", true).commit();
        Plan plan = addPlan("写作", 0, 25, null);
        open(plan);
        int cpid = (int) PreferenceStore.getRunningCpid();
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        Notification timing = shadowOf(service).getLastForegroundNotification();
        assertEquals("暂停", timing.actions[0].title.toString());
        assertEquals("刷新", timing.actions[1].title.toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        tick(8);
        // The intent saved in the pause PendingIntent is fed straight to onStartCommand, just as
        // tapping the notification button would.
        service.onStartCommand(shadowOf(service.pauseIntent).getSavedIntent(), 0, 1);
        assertTrue(plan(plan.pid).isPause());
        assertEquals(View.VISIBLE, activity.frameLayout.continueOrOverLayout.getVisibility());
        Notification paused = shadowOf(manager).getNotification(2);
        assertEquals("继续", paused.actions[0].title.toString());
        // After the pause, the notification shows the 8 seconds counted so far, and its first
        // button becomes continue.
        assertEquals("已暂停计时  00:00:08", paused.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        tick(5);
        service.onStartCommand(shadowOf(service.continueIntent).getSavedIntent(), 0, 2);
        assertFalse(plan(plan.pid).isPause());
        assertEquals("暂停", shadowOf(manager).getNotification(2).actions[0].title.toString());
        tick(4);
        service.onStartCommand(shadowOf(service.completeIntent).getSavedIntent(), 0, 3);
        CompletePlan saved = record(cpid);
        // The saved length is 8 s plus 4 s. The 5 seconds between pause and continue are left out.
        assertEquals(12_000, saved.completeTime - saved.beginTime);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void halfHourTickingFollowsThePlanSetting() throws Exception {
        open(addPlan("学习", 0, 25, null));
        // A half hour of running sends the ticking-hint broadcast and plays one sound.
        tick(1800);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.example.play.ticking.hint", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(1, soundsPlayed);

        // The plan's own switch turns it off for the next half hour.
        ((SwitchCompat) activity.findViewById(R.id.switch_play_ticking_hint)).setChecked(false);
        int sent = shadowOf(app).getBroadcastIntents().size();
        tick(1800);
        // With the plan's switch off, the next half hour adds neither a broadcast nor a sound.
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
        assertEquals(1, soundsPlayed);
    }

    @Test
    public void settingsPanelStoresAndAppliesThePlanSwitches() throws Exception {
        Plan plan = addPlan("背单词", 1, 1, null);
        open(plan);
        // The settings icon shows the switch panel.
        activity.findViewById(R.id.image_set).performClick();
        View panel = activity.findViewById(R.id.layout_dialog_panel_set);
        assertEquals(View.VISIBLE, panel.getVisibility());

        ((SwitchCompat) activity.findViewById(R.id.switch_keep_screen_on)).setChecked(true);
        ((SwitchCompat) activity.findViewById(R.id.switch_vibrate_hint)).setChecked(false);
        ((SwitchCompat) activity.findViewById(R.id.switch_music_hint)).setChecked(false);
        ((SwitchCompat) activity.findViewById(R.id.switch_calendar_style_hint)).setChecked(true);
        Plan stored = plan(plan.pid);
        // Each switch writes its state to the stored plan as 1 or 0 as soon as it changes, and the
        // screen applies it at once.
        assertEquals(1, stored.isScreenOn);
        assertEquals(0, stored.isVibrate);
        assertEquals(0, stored.isMusic);
        assertEquals(1, stored.isCalendarStyle);
        assertTrue(activity.frameLayout.getKeepScreenOn());
        assertTrue(activity.frameLayout.isCalendarStyleEnabled());
        // Tapping the panel itself hides it.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // The countdown ends without vibration or sound now.
        tick(60);
        // A null pattern means the vibrator was never used when the countdown ended.
        assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals(0, soundsPlayed);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void planActionRunsAtStart() throws Exception {
        // Registers a launcher activity for the package named in the first plan's action, so the
        // screen can start it.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.notes";
        launcher.activityInfo.name = "com.example.notes.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes"), launcher);
        open(addPlan("笔记", 0, 25, "1,笔记本,com.example.notes"));
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("时间记录软件已在后台计时，记得回来查看哟", ShadowToast.getTextOfLatestToast());
        // Each earlier run is stopped and its running cpid cleared before the next plan is opened.
        // Otherwise the screen would show the running plan, as the shortcut test checks.
        service.stopScheduler();

        PreferenceStore.saveRunningCpid(-1);
        open(addPlan("冥想", 0, 25, "3"));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("冥想 已在计时", ShadowToast.getTextOfLatestToast());
        service.stopScheduler();

        PreferenceStore.saveRunningCpid(-1);
        open(addPlan("健身", 0, 25, "5"));
        // With action 5, the screen finishes after a short delayed step, which these 200 ms let
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        assertEquals("健身 已在计时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutWhileAnotherPlanRunsShowsTheRunningOneAndLeavesIt() throws Exception {
        Plan running = addPlan("运行中", 0, 25, null);
        Plan other = addPlan("另一个", 0, 25, null);
        open(running);
        int cpid = (int) PreferenceStore.getRunningCpid();
        // This second screen is built directly, without open(), while the first run is still
        // active, and it carries a shortcut message.
        WindowTimeActivity second = Robolectric.buildActivity(WindowTimeActivity.class,
                new Intent(app, WindowTimeActivity.class).putExtra("pid", other.pid).putExtra("shortcutmsg", "777"))
                .create().start().postCreate(null).resume().get();
        idle();
        // The screen shows the plan that is already running, not the plan it was asked for, and it
        // parses the shortcut message into 777.
        assertEquals("运行中", second.frameLayout.planNameText.getText().toString());
        assertTrue(second.shortcutLaunch);
        assertEquals(777, second.shortcutPlanId);

        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(cpid, PreferenceStore.getRunningCpid());
        // Leaving that screen with back keeps the run active and unsaved.
        assertEquals(0, record(cpid).completeTime);
    }

    @Test
    public void calendarStyleFlipsWithTheRun() throws Exception {
        Plan plan = addPlan("考研", 0, 25, null);
        open(plan);
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds.
        tick(3725);
        activity.frameLayout.calendarCountdownText.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CountdownCalendarStyleActivity.class.getName(), intent.getComponent().getClassName());
        // The elapsed time is passed in milliseconds to the calendar screen, which turns its hour,
        // minute and second pages to 1, 2 and 5.
        assertEquals(3_725_000, intent.getLongExtra("time", 0));

        CountdownCalendarStyleActivity calendar = Robolectric.buildActivity(CountdownCalendarStyleActivity.class, intent)
                .create().start().postCreate(null).resume().get();
        idle();
        FlipView hours = calendar.findViewById(R.id.flip_view_hour);
        assertEquals(1, hours.getCurrentPage());
        assertEquals(2, calendar.minuteFlipView.getCurrentPage());
        assertEquals(5, calendar.secondFlipView.getCurrentPage());

        // Frames run by themselves from here (advancing the clock), so the flip plays to its end.
        ShadowChoreographer.setPaused(false);
        tick(1);
        // Running frames also advanced the clock, so the shown second is derived from the
        // service's elapsed milliseconds rather than a fixed number.
        int second = (int) (service.elapsed / 1000 % 60);
        assertTrue(second > 5);
        assertEquals(second, calendar.secondFlipView.getCurrentPage());
        assertEquals(String.format("%02d", second),
                ((android.widget.TextView) calendar.secondFlipView.pageState.view).getText().toString());
        // The tick that reaches the second hour turns the hour page on the UI thread.
        tick(7200 - (int) (service.elapsed / 1000));
        assertEquals(2, hours.getCurrentPage());

        // The calendar screen's control button pauses the plan and stops its own counting.
        calendar.findViewById(R.id.image_control_counting).performClick();
        assertTrue(plan(plan.pid).isPause());
        assertFalse(calendar.counting);
    }
}
