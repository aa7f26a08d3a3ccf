/*
 * Exercises local backup and restore and the Excel export through the settings screens, against a
 * real Room database and real files under Robolectric. Data is seeded through bg, which runs work
 * on a new thread. Backup runs BackupService's onHandleIntent by hand. Restore runs either from a
 * path picked in the backup list or from a Uri handed back as a file manager's result. Export
 * clicks through the settings overlay, waits for the progress dialog to give way to a result
 * dialog, and reads the written .xls with Apache POI.
 */
package com.zenrefen.tomatotimetracker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;

import com.zenrefen.tomatotimetracker.BackupService;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingInnerActivity;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.LocalBackupFragment;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.database.plan.CompletePlan;
import app.util.BackupUtil;
import app.util.PreferenceStore;
import time.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class BackupExportTest {
    private Application app;
    private long start;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Nulling the singleton makes getDatabase build a database for this test's application.
        AppDatabase.INSTANCE = null;
        // One hour after today's local midnight, so the run and its 25 minutes fall within today.
        start = DateUtil.startOfDay(System.currentTimeMillis()) + 3600_000L;
        // BackupUtil's paths are fixed at class load; keep this test's storage root under them.
        ShadowEnvironment.setExternalStorageDirectory(new File(BackupUtil.exportDir).getParentFile().toPath());
    }

    private AppDatabase db() {
        return AppDatabase.getDatabase(app);
    }

    /** Room refuses the main thread. */
    private <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        // get() blocks until the thread ends, and rethrows any failure of the work wrapped in an
        // ExecutionException.
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(work);
        new Thread(task).start();
        return task.get();
    }

    /** A plan with one finished 25-minute run starting at {@link #start}. */
    private void addPlanAndRun(String name) throws Exception {
        bg(() -> addPlanAndRunNow(name));
    }

    /**
     * Returns Void so it can serve as the Callable that bg runs.
     */
    private Void addPlanAndRunNow(String name) {
        Plan plan = new Plan(System.nanoTime());
        plan.name = name;
        db().getPlanDao().insertPlans(plan);
        int pid = db().getPlanDao().findByName(name).pid;
        // The record is inserted first; updateCompleteTime then sets its completion 25 minutes
        // after start through getLastCpid, which requires this insert to be the newest record.
        CompletePlan run = new CompletePlan(pid, start, start);
        run.text = "备注一";
        db().getRecordDao().insert(run);
        db().getRecordDao().updateCompleteTime(db().getRecordDao().getLastCpid(), start + 25 * 60_000L);
        return null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupWipeRestoreBringsPlansRunsAndImagesBack() throws Exception {
        addPlanAndRun("读书");
        File images = new File(app.getFilesDir(), "images");
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "a.png"))) {
            out.write(new byte[]{1, 2, 3});
        }

        // Type 0 opens LocalBackupFragment.
        SettingInnerActivity activity = Robolectric.buildActivity(SettingInnerActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        LocalBackupFragment fragment = (LocalBackupFragment) activity.currentFragment;
        activity.findViewById(R.id.view_item_backup_now).performClick();
        // The backup button only starts BackupService; Robolectric records the intent, so the test
        // builds the service and calls onHandleIntent itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackupService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BackupService.class, started).create().get().onHandleIntent(started);
        idle();
        assertTrue(new File(BackupUtil.backupPath).exists());
        assertTrue(PreferenceStore.tomatoPrefs.getLong("backup_time", -1) > 0);
        // The status line starts with "last backup time" once a backup exists.
        assertTrue(fragment.statusText.getText().toString().startsWith("上次备份时间"));

        // wipe
        bg(() -> { db().clearAllTables(); return null; });
        new File(images, "a.png").delete();
        assertNull(bg(() -> db().getPlanDao().findByName("读书")));

        // Picking the saved path restores straight away: the plan, its run and the image return
        // with no idle in between.
        fragment.backupFilesView.selectListener.onSelected(BackupUtil.backupPath);
        assertNotNull(bg(() -> db().getPlanDao().findByName("读书")));
        // The range start to start + 1 catches exactly the one seeded run.
        assertEquals(1, (int) bg(() -> db().getRecordDao().getCompletedPlanDetails(start, start + 1).size()));
        assertTrue(new File(images, "a.png").exists());

        // wipe again, then restore through 去文件管理器 with the content Uri a file manager hands on
        bg(() -> { db().clearAllTables(); return null; });
        new File(images, "a.png").delete();
        fragment.backupFilesView.selectListener.onSelected("去文件管理器");
        // receiveResult delivers the picked file to the activity as if a file manager returned it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The authority must match the app's FileProvider, or getUriForFile throws.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(
                app, "com.zenrefen.tomatotimetracker.fileprovider", new File(BackupUtil.backupPath))));
        idle();
        assertEquals("还原成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(bg(() -> db().getPlanDao().findByName("读书")));
        assertEquals(1, (int) bg(() -> db().getRecordDao().getCompletedPlanDetails(start, start + 1).size()));
        assertTrue(new File(images, "a.png").exists());
    }

    @Test
    public void restoringAZipWithoutTheDatabaseKeepsTheDataAndSaysItFailed() throws Exception {
        addPlanAndRun("读书");
        // A valid zip that holds only notes.txt and no database.
        File zip = new File(app.getCacheDir(), "notes.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("notes.txt"));
            out.write(new byte[]{1, 2, 3});
        }
        SettingInnerActivity activity = Robolectric.buildActivity(SettingInnerActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        ((LocalBackupFragment) activity.currentFragment).backupFilesView.selectListener.onSelected("去文件管理器");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(zip)));
        idle();
        // The toast begins with "restore failed", and the plan and run seeded before are still
        // there.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("还原失败"));
        assertNotNull(bg(() -> db().getPlanDao().findByName("读书")));
        assertEquals(1, (int) bg(() -> db().getRecordDao().getCompletedPlanDetails(start, start + 1).size()));
    }

    @Test
    public void autoBackupSwitchAsksBeforeOverwritingAndCancelTurnsItOff() throws Exception {
        // An empty file at the backup path means a backup already exists, so enabling auto backup
        // asks first.
        new File(BackupUtil.backupPath).getParentFile().mkdirs();
        new FileOutputStream(BackupUtil.backupPath).close();
        SettingInnerActivity activity = Robolectric.buildActivity(SettingInnerActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        activity.findViewById(R.id.view_item_auto_backup).performClick();
        // The switch turns on at once; cancelling the overwrite dialog turns it off again.
        assertTrue(PreferenceStore.isAutoBackupEnabled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!PreferenceStore.isAutoBackupEnabled());
    }

    /**
     * The export_excel preference shows a dialog whose positive button opens the export overlay.
     */
    private SettingsActivity.SettingsFragment openExportOverlay() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        fragment.onPreferenceTreeClick(fragment.findPreference("export_excel"));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(fragment.exportOverlay);
        return fragment;
    }

    /**
     * Clicks OK and polls up to 100 times every 50 ms, 5 s in all, until a new dialog replaces the
     * progress one. It returns the latest dialog, which is still the progress dialog if the export
     * has not finished by then.
     */
    private Dialog export(SettingsActivity.SettingsFragment fragment) throws InterruptedException {
        Dialog progress = null;
        fragment.exportOverlay.findViewById(R.id.text_ok).performClick();
        progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void exportWritesTheRunsOfTheRangeToXls() throws Exception {
        addPlanAndRun("跑步");
        SettingsActivity.SettingsFragment fragment = openExportOverlay();
        Dialog done = export(fragment);
        assertEquals("导出Excel成功", ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The export goes to a fixed file name in BackupUtil.exportDir.
        File xls = new File(BackupUtil.exportDir, "记录的时间.xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(xls))) {
            HSSFSheet sheet = workbook.getSheetAt(0);
            assertEquals("时间记录软件" + DateUtil.formatDate(start), sheet.getSheetName());
            assertEquals("期间记录的时间", sheet.getRow(0).getCell(5).getStringCellValue());
            // Row 0 is the header, so a last row index of 1 means exactly one run was written.
            assertEquals(1, sheet.getLastRowNum());
            assertEquals("跑步", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals(DateUtil.formatTime(start), sheet.getRow(1).getCell(3).getStringCellValue());
            // Duration is the 25 minutes between start and completion, shown as minutes and
            // seconds.
            assertEquals("25分0秒", sheet.getRow(1).getCell(5).getStringCellValue());
            assertEquals("备注一", sheet.getRow(1).getCell(6).getStringCellValue());
        }
        // "打开" hands the file to a viewer through the FileProvider
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With no app installed to view it, opening the file only shows a toast saying that no
        // program can open it.
        assertEquals("没有找到程序能打开此文件!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportOfAnEmptyRangeSaysNoData() throws Exception {
        SettingsActivity.SettingsFragment fragment = openExportOverlay();
        Dialog done = export(fragment);
        // With no runs in range, the result dialog's title says there is no data.
        assertEquals("没有数据", ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
