/*
 * Robolectric tests that launch MainActivity against a StubServer and check what each launch does:
 * update and version dialogs, NFC and shortcut intents, backup restore and auto backup, rating,
 * crash report, the notification notice and resuming a running plan. Each test first seeds the
 * database or preference stores, then calls start and inspects what followed: the activities and
 * services it started, the dialogs ShadowDialog recorded, or the navigation destination. Setup
 * points ServerHost.host at a new stub server before any launch. Teardown stops the server and
 * drops the shared database, so each test begins with neither.
 */
package com.zenrefen.tomatotimetracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import app.database.plan.NfcTag;
import app.util.BackupUtil;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import app.util.PreferenceStore;
import com.zenrefen.tomatotimetracker.BackupService;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.OlderVersionNeedUpdateActivity;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.server.ServerHost;
import com.zenrefen.tomatotimetracker.ui.homeplanfragment.HomeFragment;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowTimeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new stub per test; its URL is also used to build the download links the version tests hand
     * out.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        ServerHost.host = server.url();
        // BackupUtil's path is fixed at class load, so a backup that an earlier test class left there
        // would otherwise be offered on every start.
        new File(BackupUtil.backupPath).delete();
    }

    @After
    public void stop() {
        server.stop();
        ServerHost.host = null;
        if (AppDatabase.INSTANCE != null) AppDatabase.INSTANCE.close();
        AppDatabase.INSTANCE = null;
    }

    /**
     * setup() takes the activity through create, start and resume. The idle then runs main-thread
     * work posted during launch, such as queued dialogs, before the caller inspects anything. A
     * null intent is accepted and gives a plain launch.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The insert runs on a separate thread and get() blocks until it is done, rethrowing any
     * failure. The plan is read back by name so the caller receives the row with the ids the
     * database assigned, which later tests pass on as pid and id.
     */
    private static Plan addPlan(String name, boolean archived) throws Exception {
        AppDatabase db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        Plan plan = new Plan(1600000000000L);
        plan.name = name;
        plan.isArchive = archived;
        return Executors.newSingleThreadExecutor().submit(() -> {
            db.getPlanDao().insertPlans(plan);
            return db.getPlanDao().findByName(name);
        }).get();
    }

    /** The first screen started besides the update screen that the date check opens. */
    private static Intent startedBesidesUpdateScreen(MainActivity activity) throws Exception {
        // A one-element array lets the lambda hand its result out. Each poll drains the
        // started-activity queue, skipping update-screen entries, and stops at the first other
        // intent, so any starts queued after it stay in the queue.
        Intent[] found = new Intent[1];
        UpdateTest.waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (!next.getComponent().getClassName().equals(OlderVersionNeedUpdateActivity.class.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void launchShowsTheUpdateScreenAndTheTabsSwitch() {
        MainActivity activity = start(null);
        assertEquals(OlderVersionNeedUpdateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.id.navigation_plan, activity.getNavController().getCurrentDestination().getId());

        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_time_line);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_time_line, activity.getNavController().getCurrentDestination().getId());
        assertEquals("时间线", activity.getSupportActionBar().getTitle().toString());
        navView.setSelectedItemId(R.id.navigation_notifications);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分析", activity.getSupportActionBar().getTitle().toString());
    }

    /** A plan with an NFC tag, and the intent Android delivers when that tag is scanned. */
    private static Intent scannedTagOf(Plan plan) throws Exception {
        // The tag row is stored first, under the same text the tag carries, so that the activity
        // can map the scanned text to this plan.
        Executors.newSingleThreadExecutor().submit(() ->
                AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getNfcDao()
                        .insert(new NfcTag(plan.pid, "1600000000123"))).get();
        byte[] text = "1600000000123".getBytes(StandardCharsets.UTF_8);
        // An NDEF well-known text record payload: the status byte gives the language code length
        // (2), then the code "zh", then the text itself. For this 13-byte text the payload is 16
        // bytes.
        byte[] payload = new byte[3 + text.length];
        payload[0] = 2;
        payload[1] = 'z';
        payload[2] = 'h';
        System.arraycopy(text, 0, payload, 3, text.length);
        // Tag.createMockTag is a hidden platform method, so it is called by reflection; the tag
        // has a one-byte id and no technologies.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1}),
                ClassParameter.from(int[].class, new int[0]),
                ClassParameter.from(Bundle[].class, new Bundle[0]),
                ClassParameter.from(long.class, 0L));
        // Built the same way Android delivers an NDEF_DISCOVERED intent: the tag plus an array
        // holding one message with the single text record.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(
                        new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload))});
    }

    @Test
    public void nfcTagOpensItsPlanByPid() throws Exception {
        // The scanned-tag intent arrives as the launch intent, and the plan screen must receive
        // the plan's pid.
        Plan plan = addPlan("读书", false);
        Intent opened = startedBesidesUpdateScreen(start(scannedTagOf(plan)));
        assertEquals(WindowTimeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(plan.pid, opened.getIntExtra("pid", -1));
    }

    @Test
    public void nfcTagScannedWhileOpenOpensItsPlan() throws Exception {
        Plan plan = addPlan("读书", false);
        // This time the activity is already running when the tag is scanned, so the intent arrives
        // through newIntent and not at launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(scannedTagOf(plan));
        Intent opened = startedBesidesUpdateScreen(controller.get());
        assertEquals(WindowTimeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(plan.pid, opened.getIntExtra("pid", -1));
    }

    @Test
    public void archivedShortcutOffersTheArchiveInASnackbar() throws Exception {
        // The shortcut extra carries the plan's id, not its pid. For an archived plan the launch
        // shows a snackbar in snackbar_container and does not open the plan; the test waits until
        // the snackbar is attached.
        Plan plan = addPlan("跑步", true);
        MainActivity activity = start(new Intent().putExtra("shortcutmsg", String.valueOf(plan.id)));
        FrameLayout container = activity.findViewById(R.id.snackbar_container);
        UpdateTest.waitFor(() -> container.getChildCount() > 0);
        TextView action = container.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("查看", action.getText().toString());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_archive, activity.getNavController().getCurrentDestination().getId());
    }

    /**
     * Looks up the AppCompat alert title view. It returns null for a null dialog and for any
     * dialog without that view, so callers can scan every shown dialog.
     */
    private static String title(Dialog dialog) {
        TextView title = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    /**
     * Searches every dialog shown so far in this test, not only the latest one.
     */
    private static boolean shown(String title) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> title.equals(title(d)));
    }

    @Test
    public void versionCheckOffersOnlyANewerVersion() throws Exception {
        // The stub first offers the installed versionCode, then that code plus one. Every titled
        // dialog must carry the newer text, so an offer made on the first launch would fail the
        // loop below.
        int installed = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
        server.setVersion(true, installed, "同一版本", server.apkUrl());
        start(null);
        server.setVersion(true, installed + 1, "修复了计时的问题", server.apkUrl());
        start(null);
        UpdateTest.waitFor(() -> shown("有新版本可供更新!"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (title(dialog) != null) assertEquals("修复了计时的问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
    }

    @Test
    public void firstRunOffersTheBackupAndRestoresIt() throws Exception {
        // External storage is rooted at the parent of BackupUtil.exportDir, so the backup written
        // next and the one looked for at launch share one path.
        ShadowEnvironment.setExternalStorageDirectory(new File(BackupUtil.exportDir).getParentFile().toPath());
        addPlan("读书", false);
        // onHandleIntent is called directly, so the backup is written synchronously on this thread
        // before the database is removed.
        Robolectric.buildService(BackupService.class).create().get().onHandleIntent(new Intent());
        AppDatabase.INSTANCE.close();
        AppDatabase.INSTANCE = null;
        // The main SQLite file and its -shm and -wal companions are all deleted, so the next
        // launch finds an empty database and treats the start as a first run.
        for (String suffix : new String[]{"", "-shm", "-wal"}) {
            RuntimeEnvironment.getApplication().getDatabasePath("timetracker.db" + suffix).delete();
        }
        MainActivity activity = start(null);
        // The plan tab's first load opens the new empty database; the restore comes after it.
        HomeFragment home = (HomeFragment) ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager().getFragments().get(0);
        // Polls for at most 100 × 20 ms = 2 s until the plan tab has finished its first load; the
        // loop ends without failing, and the dialog check below then decides the test.
        for (int i = 0; i < 100 && home.emptyView == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否还原", title(offer));
        // Confirming the restore must bring back the plan saved before the delete. The later
        // launch must not show another dialog, so the offer comes only once.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppDatabase db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        assertNotNull(Executors.newSingleThreadExecutor().submit(() -> db.getPlanDao().findByName("读书")).get());
        start(null);
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingIsAskedOnceAfterThreeDaysAndOpensTheMarket() throws Exception {
        // The first-start time is set to 2 days ago, which is too early for the rating prompt, and
        // then to 4 days ago, which is late enough.
        PreferenceStore.prefs.edit().putLong("first_start_app_time", System.currentTimeMillis() - 2 * 86400_000L).apply();
        start(null);
        assertTrue(!shown("好评"));
        PreferenceStore.prefs.edit().putLong("first_start_app_time", System.currentTimeMillis() - 4 * 86400_000L).apply();
        MainActivity activity = start(null);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("好评", title(rating));
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market;
        while ((market = shadowOf(activity).getNextStartedActivity()).getComponent() != null) ;
        assertEquals("market://details?id=com.zenrefen.tomatotimetracker", market.getDataString());
        start(null);
        // Another launch shows no newer dialog, so the rating is asked only once.
        assertSame(rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void crashIsReportedOnTheNextLaunchAndCanBeCopied() throws Exception {
        // The exception is left uncaught in a background thread; join waits until that thread has
        // ended, so the next launch can report the crash.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("计时出错");
        });
        crash.start();
        crash.join();
        start(null);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到有发生BUG!", title(report));
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The copied text must hold the exception's class and message, and afterwards the stored
        // "have_bug" entry must be cleared, so the report is shown only once.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("IllegalStateException: 计时出错"));
        assertNull(PreferenceStore.prefs.getString("have_bug", null));
    }

    @Test
    public void timingNotificationIsSwitchedOffOnce() {
        // When the flag is on, the first launch shows the notice and turns the flag off. When the
        // flag is turned back on, a second launch shows no new dialog and leaves it on.
        PreferenceStore.notificationPrefs.edit().putBoolean("timing_notification", true).apply();
        start(null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("通知", title(notice));
        assertTrue(!PreferenceStore.notificationPrefs.getBoolean("timing_notification", true));
        PreferenceStore.notificationPrefs.edit().putBoolean("timing_notification", true).apply();
        start(null);
        assertSame(notice, ShadowDialog.getLatestDialog());
        assertTrue(PreferenceStore.notificationPrefs.getBoolean("timing_notification", false));
    }

    @Test
    public void resumeReopensTheRunningPlan() throws Exception {
        // Running cpid 7 and latest_run_plan 3 are stored; the plan screen must be reopened with
        // pid 3, the value taken from latest_run_plan.
        PreferenceStore.saveRunningCpid(7);
        PreferenceStore.tomatoPrefs.edit().putInt("latest_run_plan", 3).apply();
        Intent opened = startedBesidesUpdateScreen(start(null));
        assertEquals(WindowTimeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("pid", -1));
    }

    /**
     * Consumes the started-service queue, so each call sees only the services started since the
     * previous call. It returns at the first BackupService and leaves any later entries queued.
     */
    private static boolean backupStarted() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(BackupService.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void autoBackupStartsWhenOnAndTheLastIsOver12HoursOld() {
        start(null);
        assertTrue(!backupStarted());
        PreferenceStore.defaultPrefs.edit().putBoolean("auto_backup", true).apply();
        PreferenceStore.tomatoPrefs.edit().putLong("backup_time", System.currentTimeMillis() - 11 * 3600_000L).apply();
        start(null);
        assertTrue(!backupStarted());
        PreferenceStore.tomatoPrefs.edit().putLong("backup_time", System.currentTimeMillis() - 13 * 3600_000L).apply();
        start(null);
        assertTrue(backupStarted());
    }
}
