/*
 * Drives WindowAccessibilityService under Robolectric in three ways: a direct lock broadcast, a
 * scheduled daily window, and the live wallpaper that sends a lock again when it becomes visible.
 * The service keeps lockUntil and windowShowing in statics that outlive any one instance, so setUp
 * clears them before each fresh service is built. Locks are started on background schedulers, so
 * every check follows idle(). tearDown dismisses the overlay and stops the scheduler so no tick
 * lands on a destroyed service. Timed asserts carry tolerances because the real clock runs
 * throughout.
 */
package com.zenrefen.tomatotimetracker.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.UninstallDeviceReceiver;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.TimeLockSaveRestoreUtil;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.TimeLockSaveRestoreUtil.TimeLock;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.LiveWallpaperService;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;

import app.util.PreferenceStore;

/** The accessibility lock and the live wallpaper that re-arms it. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityLockTest {
    /**
     * One hour in milliseconds; lock windows below are built as whole-hour offsets from the
     * current time of day.
     */
    static final long H = 3600_000L;
    ServiceController<WindowAccessibilityService> controller;
    WindowAccessibilityService service;
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Without this reset, a lock left running by an earlier test would make the next request
        // be ignored.
        WindowAccessibilityService.lockUntil = 0;
        WindowAccessibilityService.windowShowing = false;
        controller = Robolectric.buildService(WindowAccessibilityService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // The overlay is dismissed and the scheduler stopped before destroy, so nothing posted
        // later touches a destroyed service.
        service.dismissWindow();
        // The scheduler can be null here, so it is checked before shutdownNow cancels any pending
        // tick.
        if (service.scheduler != null) service.scheduler.shutdownNow();
        controller.destroy();
    }

    /**
     * Builds the window-state-changed event the service receives when an app comes to the front,
     * naming that app's package.
     */
    static AccessibilityEvent event(String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        return event;
    }

    static void idle() throws InterruptedException {
        // Lets the 1 s lock schedulers, started on their own threads, post their first tick.
        Thread.sleep(1000);
        // After the wait, runs whatever the schedulers posted to the main looper, so overlay state
        // is settled before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastLocksUntilEndAndCallsGoThrough() throws Exception {
        // An empty window list keeps any scheduled lock out of the way, so only the broadcast sets
        // lockUntil.
        TimeLockSaveRestoreUtil.saveTimeLocks(new ArrayList<>());
        service.onServiceConnected();
        // Taken before sending, so lockUntil >= before + 10 min holds however long the broadcast
        // takes to arrive.
        long before = System.currentTimeMillis();
        WindowAccessibilityService.sendLockTime(context, 10 * 60_000L);
        idle();

        assertTrue(WindowAccessibilityService.windowShowing);
        assertTrue(WindowAccessibilityService.lockUntil >= before + 10 * 60_000L);
        // The persisted end time must agree with the in-memory one to within 1 s.
        assertEquals(WindowAccessibilityService.lockUntil, PreferenceStore.getLockPhoneToTime(), 1000);
        TextView remain = service.overlayView.findViewById(R.id.text_remain_time);
        // A 10-minute lock that has just started shows 10 whole minutes, or 9 once a second has
        // passed.
        assertTrue(remain.getText().toString().matches("(9|10)分.*"));

        // A running lock is not changed by a second request.
        long until = WindowAccessibilityService.lockUntil;
        WindowAccessibilityService.sendLockTime(context, 60 * 60_000L);
        idle();
        assertEquals(until, WindowAccessibilityService.lockUntil);

        // An event from the in-call UI hides the overlay so calls can go through; an event from
        // any other app brings it back.
        service.onAccessibilityEvent(event("com.android.incallui"));
        assertFalse(WindowAccessibilityService.windowShowing);
        service.onAccessibilityEvent(event("com.example.game"));
        assertTrue(WindowAccessibilityService.windowShowing);

        // The exit icon is the last one of the row.
        ViewGroup row = service.overlayView.findViewById(R.id.layout_white_apps);
        // Tapping it ends the lock outright: the overlay hides and the stored end time drops to 0.
        row.getChildAt(row.getChildCount() - 1).performClick();
        assertFalse(WindowAccessibilityService.windowShowing);
        assertEquals(0, PreferenceStore.getLockPhoneToTime());
    }

    @Test
    public void eventInsideScheduledWindowLocksForWhatIsLeft() throws Exception {
        // The window ends an hour after this start, however long the steps below take.
        long start = System.currentTimeMillis();
        // nowOfDay gives milliseconds since local midnight, the unit TimeLock uses.
        long now = ScheduledLockTest.nowOfDay();
        // The start is two hours ahead and the end one hour ahead, both taken modulo a day, so the
        // window wraps past midnight and holds now. At 10:00, for example, the window runs from
        // 12:00 to 11:00 the next day, with 1 h still to go.
        TimeLockSaveRestoreUtil.saveTimeLocks(new ArrayList<>(Arrays.asList(
                new TimeLock((now + 2 * H) % (24 * H), (now + H) % (24 * H)))));
        service.onServiceConnected();
        // An event from this app's own package does not bring up the overlay, even inside a lock
        // window.
        service.onAccessibilityEvent(event(context.getPackageName()));
        idle();
        assertFalse(WindowAccessibilityService.windowShowing);

        service.onAccessibilityEvent(event("com.example.game"));
        idle();
        assertTrue(WindowAccessibilityService.windowShowing);
        // The lock runs to the window's end, one hour after start, within 10 s.
        assertEquals(start + H, WindowAccessibilityService.lockUntil, 10_000);
    }

    /**
     * Sets three grants on Robolectric shadows: drawing over other apps, usage-stats access, and
     * UninstallDeviceReceiver as active device admin. The lock tests use these grants as the
     * precondition for locking.
     */
    static void grantAll(Context context) {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(context, UninstallDeviceReceiver.class));
    }

    @Test
    public void wallpaperSendsSavedRemainderWithGrantsElseScheduledWindow() throws Exception {
        long start = System.currentTimeMillis();
        long now = ScheduledLockTest.nowOfDay();
        TimeLockSaveRestoreUtil.saveTimeLocks(new ArrayList<>(Arrays.asList(
                new TimeLock((now + 2 * H) % (24 * H), (now + H) % (24 * H)))));
        service.onServiceConnected();
        // A saved 20-minute remainder is present, yet without the grants the scheduled window is
        // what gets sent.
        PreferenceStore.saveLockEndTime(System.currentTimeMillis() + 20 * 60_000L);
        LiveWallpaperService wallpaper = Robolectric.buildService(LiveWallpaperService.class).create().get();
        WallpaperService.Engine engine = wallpaper.onCreateEngine();

        // Without the grants the scheduled window is sent.
        engine.onVisibilityChanged(true);
        idle();
        assertEquals(start + H, WindowAccessibilityService.lockUntil, 10_000);

        // That lock ended; a lock of 20 min is still saved (e.g. from before a restart).
        WindowAccessibilityService.lockUntil = 0;
        long saved = System.currentTimeMillis() + 20 * 60_000L;
        PreferenceStore.saveLockEndTime(saved);
        // The wallpaper service serves as the Context whose grants are set.
        grantAll(wallpaper);
        // Becoming hidden sends nothing, as lockUntil stays 0.
        engine.onVisibilityChanged(false);
        idle();
        assertEquals(0, WindowAccessibilityService.lockUntil);
        // Visible again with all grants held, the saved remainder is sent in place of the
        // scheduled window.
        engine.onVisibilityChanged(true);
        idle();
        assertEquals(saved, WindowAccessibilityService.lockUntil, 10_000);
    }
}
