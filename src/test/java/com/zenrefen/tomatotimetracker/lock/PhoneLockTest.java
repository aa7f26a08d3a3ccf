/*
 * Covers the full-screen lock that LockPhoneLayout shows through FloatWindowManager. The tests
 * start it from a plan's timer, lift it during a phone call, end it by time or by the date-tap
 * escape, and restore it after boot. They also check LockPhoneService bringing the app back to the
 * front, the device admin toggle in settings, and FlipService opening a paused plan's timer when
 * the phone turns face down. LockPhoneLayout's static flags and the shared FloatWindowManager are
 * reset around every test because they persist in the process. Tests that use the database close
 * it and null AppDatabase.INSTANCE, so a later getDatabase call starts fresh.
 */
package com.zenrefen.tomatotimetracker.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.BootStartService;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.UninstallDeviceReceiver;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.ui.CompanyCheckPermissionDialog;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.FlipService;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.LockPhoneLayout;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowTimeActivity;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.LockPhoneService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.concurrent.Executors;

import app.core.common.util.floatwindow.FloatWindowManager;
import app.util.PreferenceStore;

/** The lock during a plan, its return after boot, flip to time, and the anti-uninstall admin. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLockTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted for the call-state changes the first test drives through TelephonyManager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LockPhoneLayout.isLocked = false;
        LockPhoneLayout.lockEndTime = 0;
        // Drops any window manager an earlier test left in the shared FloatWindowManager.
        FloatWindowManager.getInstance().windowManager = null;
    }

    @After
    public void tearDown() {
        // Removes any lock overlay a test left on screen, and clears the static flag so the next
        // test starts unlocked.
        FloatWindowManager.getInstance().dismissWindow();
        LockPhoneLayout.isLocked = false;
    }

    /**
     * Same wait as the accessibility tests: 1 s for the lock schedulers, then a drain of the main
     * looper.
     */
    static void idle() throws InterruptedException {
        AccessibilityLockTest.idle();
    }

    @Test
    public void lockShowsOverlayUntilEndCallsUnlockAndEscapeEndsIt() throws Exception {
        // A plan whose linked action locks the phone for 30 minutes.
        AppDatabase db = AppDatabase.getDatabase(app);
        Plan plan = new Plan(System.nanoTime());
        plan.name = "lock";
        plan.minutes = 25;
        // With this value the lock lasts 30 minutes rather than the plan's 25, as the lockTo
        // bounds below confirm.
        plan.company = "2,30";
        // Room will not query on the main thread, so the insert and lookup run on a worker and
        // get() waits for the pid. The lookup is by name, so the name must be unique in the table.
        int pid = Executors.newSingleThreadExecutor().submit(() -> {
            db.getPlanDao().insertPlans(plan);
            return db.getPlanDao().findByName("lock").pid;
        }).get();
        Intent start = new Intent(app, WindowTimeActivity.class).putExtra("pid", pid);

        // Without the grants the permission dialog shows and nothing locks.
        Robolectric.buildActivity(WindowTimeActivity.class, start).create();
        // A first start without the grants shows the permission dialog instead of locking.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CompanyCheckPermissionDialog);
        assertFalse(LockPhoneLayout.isLocked);

        AccessibilityLockTest.grantAll(app);
        // The lock's end is checked against the clock around its start, so a slow run (a full
        // suite on a loaded machine) cannot shift the expectation.
        long before = System.currentTimeMillis();
        // The same start intent, after granting, now locks.
        WindowTimeActivity activity = Robolectric.buildActivity(WindowTimeActivity.class, start).create().get();
        long after = System.currentTimeMillis();
        // The lock view is whatever the shared FloatWindowManager currently holds as its content.
        LockPhoneLayout lock = (LockPhoneLayout) FloatWindowManager.getInstance().contentView;
        idle();
        assertTrue(LockPhoneLayout.isLocked && lock.isAttachedToWindow());
        long lockTo = PreferenceStore.getLockPhoneToTime();
        // The end must fall 30 minutes after some instant between before and after, whatever the
        // activity's start took.
        assertTrue(lockTo >= before + 30 * 60_000L && lockTo <= after + 30 * 60_000L);
        // Pops started services until it finds LockPhoneService, skipping any others started along
        // with the lock.
        Intent service;
        do service = shadowOf(app).getNextStartedService();
        while (!LockPhoneService.class.getName().equals(service.getComponent().getClassName()));
        // 29 or 30 minutes in a normal run: the whole minutes left now, or one more.
        long left = (lockTo - System.currentTimeMillis()) / 60_000L;
        assertTrue(((TextView) lock.findViewById(R.id.text_remain_time)).getText().toString()
                .matches("(" + left + "|" + (left + 1) + ")分.*"));
        // The date line is expected to contain the year character.
        assertTrue(((TextView) lock.findViewById(R.id.text_date)).getText().toString().contains("年"));

        // A call unlocks, its end locks again.
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing lifts the lock at once, with no idle needed. Return to idle relocks only after
        // the scheduler's tick, so an idle() call comes first.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(LockPhoneLayout.isLocked || lock.isAttachedToWindow());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(LockPhoneLayout.isLocked && lock.isAttachedToWindow());

        // Three taps on the date within 5 s of the start end the lock; a later call does not relock.
        // (The start is set again: the first Robolectric run is slower than 5 s.)
        PreferenceStore.tomatoPrefs.edit().putLong("lock_phone_start_time", System.currentTimeMillis()).apply();
        // Three taps on the date inside the escape period end the lock and clear the stored end
        // time.
        for (int i = 0; i < 3; i++) lock.findViewById(R.id.text_date).performClick();
        assertFalse(LockPhoneLayout.isLocked);
        assertEquals(0, PreferenceStore.getLockPhoneToTime());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertFalse(LockPhoneLayout.isLocked || lock.isAttachedToWindow());
        // Closing and nulling the singleton keeps this test's database from leaking into later
        // tests.
        db.close();
        AppDatabase.INSTANCE = null;
    }

    @Test
    public void lockEndsWhenItsTimePasses() throws Exception {
        // A bare activity serves as the host Context for the lock view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccessibilityLockTest.grantAll(activity);
        LockPhoneLayout lock = new LockPhoneLayout(activity);
        lock.startLock(500);
        assertTrue(LockPhoneLayout.isLocked);
        // The sleep plus idle's own second gives the lock started with 500 ample time to run out
        // before the check.
        Thread.sleep(1200);
        idle();
        assertFalse(LockPhoneLayout.isLocked || lock.isAttachedToWindow());
    }

    @Test
    public void serviceBringsAppBackWhenAnotherAppIsInFront() {
        LockPhoneService service = Robolectric.buildService(LockPhoneService.class).create().get();
        service.stopped = true;
        shadowOf((UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName("com.example.game")
                        .setFirstTimeStamp(System.currentTimeMillis() - 1000).setLastTimeStamp(System.currentTimeMillis())
                        .setLastTimeUsed(System.currentTimeMillis() - 100).build());
        // checkForegroundApp is called directly, once. The stats entry above makes another package
        // the most recently used, so the service should start MainActivity.
        service.checkForegroundApp();
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void bootReopensAppAndLockWhilePending() throws Exception {
        AccessibilityLockTest.grantAll(app);
        long end = System.currentTimeMillis() + 10 * 60_000L;
        PreferenceStore.saveLockEndTime(end);
        // Setting the package makes the boot broadcast explicit, so it reaches this app's
        // receiver, which is expected to start BootStartService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertEquals(BootStartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Robolectric only records the started intent, so the service is built here to run its
        // work. With a lock end still pending, it reopens MainActivity, restores the lock and
        // stops itself.
        BootStartService service = Robolectric.buildService(BootStartService.class).create().get();
        assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LockPhoneLayout.isLocked);
        // The restored end matches the saved one within 2 s.
        assertEquals(end, LockPhoneLayout.lockEndTime, 2000);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void antiUninstallAdminIsActivatedCheckedAndRemovedFromSettings() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The summary reads "not enabled" while no admin is active. Clicking the entry asks the
        // system to add UninstallDeviceReceiver as device admin.
        assertEquals("未开启", fragment.findPreference("uninstall").getSummary());
        fragment.onPreferenceTreeClick(fragment.findPreference("uninstall"));
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(UninstallDeviceReceiver.class.getName(), admin.getClassName());

        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Robolectric shows no system admin screen, so the admin is activated on the shadow and
        // onResume reads the state again.
        shadowOf(dpm).setActiveAdmin(admin);
        fragment.onResume();
        assertEquals("已开启", fragment.findPreference("uninstall").getSummary());
        // With the admin active, a click asks for confirmation; the positive button removes the
        // admin, and the summary returns to "not enabled".
        fragment.onPreferenceTreeClick(fragment.findPreference("uninstall"));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("未开启", fragment.findPreference("uninstall").getSummary());
    }

    @Test
    public void flipFaceDownOpensTimerOfPausedPlan() throws Exception {
        AppDatabase db = AppDatabase.getDatabase(app);
        Plan plan = new Plan(System.nanoTime());
        plan.name = "flip";
        // The paused plan is recorded as the latest run, which flip is expected to reopen.
        plan.setPause(true);
        int pid = Executors.newSingleThreadExecutor().submit(() -> {
            db.getPlanDao().insertPlans(plan);
            return db.getPlanDao().findByName("flip").pid;
        }).get();
        PreferenceStore.tomatoPrefs.edit().putInt("latest_run_plan", pid).apply();

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without a registered accelerometer the service would have no sensor to read.
        shadowOf(sensors).addSensor(accelerometer);
        FlipService service = Robolectric.buildService(FlipService.class).create().get();
        service.lastFlipTime = 0;
        // Face up and then face down: gravity on z flips from +9.8 to -9.8 m/s².
        service.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        service.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
        Intent intent = null;
        // The activity is started off the test thread, so the test polls up to 50 times every 100
        // ms, 5 s in all.
        for (int i = 0; i < 50 && intent == null; i++) {
            Thread.sleep(100);
            intent = shadowOf(service).getNextStartedActivity();
        }
        assertEquals(WindowTimeActivity.class.getName(), intent.getComponent().getClassName());
        // The timer opens on the paused plan's pid.
        assertEquals(pid, intent.getIntExtra("pid", -1));
        db.close();
        AppDatabase.INSTANCE = null;
    }
}
