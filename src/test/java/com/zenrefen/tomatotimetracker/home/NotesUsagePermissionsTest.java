/*
 * Robolectric tests for three screens. The first is the permission dialog: which grants it checks,
 * and which settings screen each row opens. The second is the note editor: it loads a completed
 * record by cpid, offers its stored text as a draft, and writes the edit back. The third is the
 * day usage screen: it sums foreground sessions from usage events and steps back one day at a
 * time. Usage access is allowed or denied through the shadowed AppOpsManager before a screen
 * starts, and asynchronous loads are awaited with waitFor.
 */
package com.zenrefen.tomatotimetracker.home;

import static com.zenrefen.tomatotimetracker.home.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.plan.CompletePlan;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.UninstallDeviceReceiver;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.CompanyCheckPermissionDialog;
import com.zenrefen.tomatotimetracker.ui.WriteSomethingActivity;
import com.zenrefen.tomatotimetracker.ui.homeplanfragment.DayUseAppTimeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import model.AppUsageItem;
import time.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class NotesUsagePermissionsTest {

    @Before
    public void setUp() {
        // Each test's db() then opens a new instance rather than the previous test's.
        resetDb();
    }

    @Test
    public void permissionDialogChecksEachGrantAndOpensItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompanyCheckPermissionDialog dialog = new CompanyCheckPermissionDialog(activity);
        dialog.show();
        // Nothing is granted yet, so the check must fail.
        assertFalse(dialog.hasAllPermissions());
        dialog.findViewById(R.id.layout_window_permission).performClick();
        // Each row opens its own system screen: the overlay row asks for overlay permission, and
        // the uninstall row asks for device admin.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        dialog.findViewById(R.id.layout_no_uninstall).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With overlay and usage access granted but no active device admin, the check still fails.
        // It passes only once the receiver component is made an active admin.
        assertFalse(dialog.hasAllPermissions());
        shadowOf(activity.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(activity, UninstallDeviceReceiver.class));
        assertTrue(dialog.hasAllPermissions());
        // Regaining focus is what makes the dialog redraw its grant icons. The usage row should
        // then show the check-mark image.
        dialog.onWindowFocusChanged(true);
        ImageView usage = dialog.findViewById(R.id.image_is_grant_usage);
        assertEquals(R.mipmap.ic_correct, shadowOf(usage.getDrawable()).getCreatedFromResId());
        // A row whose grant is already held answers with a toast.
        dialog.findViewById(R.id.layout_use_permission).performClick();
        assertEquals("已授权", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteIsLoadedOfferedAsDraftAndSaved() {
        Plan plan = plan("阅读", 0, 0, false, 0);
        CompletePlan record = record(plan, 1000, 5000);
        // The record is stored once so that it gets a cpid. It is then stored again with that cpid
        // and a text, giving the editor an existing record whose text it offers as an unsaved
        // backup (the toast asserted below).
        record.cpid = off(() -> db().getRecordDao().getLastCpid());
        record.text = "未保存的想法";
        off(() -> {
            db().getRecordDao().insert(record);
            return null;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteSomethingActivity.class).putExtra("cpid", record.cpid);
        WriteSomethingActivity activity = Robolectric.buildActivity(WriteSomethingActivity.class, intent).setup().get();
        // Both the plan and the text load asynchronously. The wait therefore needs the plan to be
        // set and the draft to be copied into the editor.
        waitFor(() -> activity.plan != null && "未保存的想法".equals(activity.editText.getText().toString()));
        assertEquals("上次未保存的备份数据", ShadowToast.getTextOfLatestToast());

        activity.editText.setText("读完第三章");
        shadowOf(activity).clickMenuItem(R.id.save);
        // Saving finishes the screen only after the write, so the record can then be reread.
        // isShowText must be turned on, the text replaced, and the pid left unchanged.
        waitFor(activity::isFinishing);
        CompletePlan saved = off(() -> db().getRecordDao().getCompletePlanByCpid(record.cpid));
        assertTrue(saved.isShowText);
        assertEquals("读完第三章", saved.text);
        assertEquals(plan.getPid(), saved.pid);
    }

    @Test
    public void saveTappedBeforeTheNoteHasLoadedIsIgnored() {
        // A fresh database has no record under cpid 404, so the editor never gets a record to
        // save.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteSomethingActivity.class).putExtra("cpid", 404);
        WriteSomethingActivity activity = Robolectric.buildActivity(WriteSomethingActivity.class, intent).setup().get();
        // The menu click is reported as handled even with nothing loaded. The screen then finishes
        // with a toast instead of writing.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save));
        waitFor(activity::isFinishing);
        assertEquals("mCompletePlan为空，sorry，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dayUsageCountsEachSessionAndStepsByDay() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.reader";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.name = "阅读器";
        // The reader package is installed with a label and an icon so that its usage row can be
        // built.
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(info.packageName, new android.graphics.drawable.ColorDrawable());
        android.content.pm.ResolveInfo home = new android.content.pm.ResolveInfo();
        home.activityInfo = new android.content.pm.ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        long start = DateUtil.startOfDay(System.currentTimeMillis());
        ShadowUsageStatsManager usage = shadowOf(context.getSystemService(UsageStatsManager.class));
        // Two sessions of the reader: 1000 to 61000 is 60000 ms and 100000 to 130000 is 30000 ms,
        // so the day total should be 90000 ms.
        usage.addEvent("com.example.reader", start + 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.example.reader", start + 61_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        usage.addEvent("com.example.reader", start + 100_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.example.reader", start + 130_000, UsageEvents.Event.MOVE_TO_BACKGROUND);

        Intent intent = new Intent(context, DayUseAppTimeActivity.class)
                .putExtra("startTime", start).putExtra("endTime", DateUtil.endOfDay(start));
        DayUseAppTimeActivity activity = Robolectric.buildActivity(DayUseAppTimeActivity.class, intent).setup().get();
        // The list fills asynchronously. Today's list holds the reader entry followed by a null
        // entry, two items in all.
        waitFor(() -> activity.dayUseAppAdapter.dataList.size() == 2);
        AppUsageItem item = (AppUsageItem) activity.dayUseAppAdapter.dataList.get(0);
        assertEquals(90_000, item.usageTime);
        assertNull(activity.dayUseAppAdapter.dataList.get(1));
        assertEquals("今天", activity.text_time.getText().toString());
        // Today is the latest day the screen allows, so the right arrow starts disabled.
        assertFalse(activity.rightView.isEnabled());

        activity.findViewById(R.id.view_left).performClick();
        waitFor(() -> activity.dayUseAppAdapter.dataList.size() == 1);
        // The left arrow moves startTime back exactly one day, 86400000 ms. That day has no
        // events, so only one entry remains, and the label no longer reads as today.
        assertEquals(start - 24 * 3600 * 1000L, activity.startTime);
        assertNotEquals("今天", activity.text_time.getText().toString());
        assertTrue(activity.rightView.isEnabled());
    }

    @Test
    public void dayUsageQueriesOnceAccessIsGrantedOnTheSettingsScreen() {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // MODE_IGNORED denies usage access. Starting the screen therefore opens the usage access
        // settings and leaves the progress bar spinning.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        DayUseAppTimeActivity activity = Robolectric.buildActivity(DayUseAppTimeActivity.class).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        assertEquals(View.VISIBLE, activity.loading_progress_bar.getVisibility());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The settings screen comes back with RESULT_CANCELED, yet the now-allowed grant is enough
        // for the query to run. The screen goes by the grant, not the result code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> activity.recycler_view.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.loading_progress_bar.getVisibility());
    }
}
