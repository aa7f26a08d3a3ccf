/*
 * Robolectric tests for AddPlanMoreActivity, the screen that creates and edits a plan. They cover
 * name checks, the countdown picker, the linked-action panel, NFC tag binding and removal, and the
 * lock-phone action that needs permissions first. Database and wait helpers come from
 * HomeTestSupport, and every write or query goes through off so it runs away from the main thread.
 * Each test opens the screen with either a name or a plan extra, changes views directly, saves
 * through the menu, and then checks toasts, field errors, the plan's company value or the stored
 * rows.
 */
package com.zenrefen.tomatotimetracker.home;

import static com.zenrefen.tomatotimetracker.home.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.database.plan.NfcTag;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.UninstallDeviceReceiver;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.CompanyCheckPermissionDialog;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddPlanMoreTest {

    @Before
    public void setUp() {
        resetDb();
        // countdownMinutes is static and would carry over between tests; 60 makes the picker start
        // at 1 hour 0 minutes.
        AddPlanMoreActivity.countdownMinutes = 60;
    }

    /**
     * The caller's intent is reused and pointed at the activity. The helper waits until
     * nfcPagerAdapter is assigned, since the NFC tests use it right after opening.
     */
    private AddPlanMoreActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), AddPlanMoreActivity.class);
        AddPlanMoreActivity activity = Robolectric.buildActivity(AddPlanMoreActivity.class, intent).setup().get();
        waitFor(() -> activity.nfcPagerAdapter != null);
        return activity;
    }

    private void save(AddPlanMoreActivity activity) {
        // Idling after the menu click lets the checks and any posted finish run before the test
        // asserts.
        shadowOf(activity).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the overlay permission, allows the usage-stats app op for this package, and makes
     * UninstallDeviceReceiver an active device admin, so the lock choice no longer shows the
     * permission dialog.
     */
    private static void grantLockPermissions() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, UninstallDeviceReceiver.class));
    }

    /** Opens the linked-action panel and taps one of its choices. */
    private void chooseAction(AddPlanMoreActivity activity, int id) {
        activity.textCompanyAction.performClick();
        activity.backKeyView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyAndRepeatedNamesAreRefused() {
        plan("阅读", 0, 0, false, 0);
        AddPlanMoreActivity activity = open(new Intent().putExtra("name", "  "));
        save(activity);
        assertEquals("请输入计划名", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.editPlan.setText("阅读");
        save(activity);
        assertEquals("计划名已存在", activity.editPlan.getError().toString());
        assertFalse(activity.isFinishing());
        assertEquals(1, off(() -> db().getPlanDao().getAllPlans()).size());
    }

    @Test
    public void newCountdownPlanWithAnActionIsSaved() {
        AddPlanMoreActivity activity = open(new Intent().putExtra("name", "冥想"));
        assertEquals("冥想", activity.editPlan.getText().toString());
        // With countdownMinutes at 60 the picker opens at hour 1; setting the minutes to 30 gives
        // 60 + 30 = 90 minutes, which is saved with type 2. Choosing exit-app stores company "5"
        // and closes the panel.
        activity.chipInverse.performClick();
        TimePickerDialog picker = activity.timePickerDialog;
        assertTrue(picker.isShowing());
        assertEquals(1, picker.hourPicker.getValue());
        assertEquals(59, picker.minutePicker.getMaxValue());
        shadowOf(picker.minutePicker).getOnValueChangeListener().onValueChange(picker.minutePicker, 0, 30);
        assertEquals("倒计时（1小时30分钟）", activity.chipInverse.getText().toString());

        chooseAction(activity, R.id.choose_exit_app);
        assertEquals("退出应用", activity.textCompanyActionRemove.getText().toString());
        assertFalse(activity.companyPopupShowing);

        save(activity);
        waitFor(activity::isFinishing);
        Plan saved = off(() -> db().getPlanDao().findByName("冥想"));
        assertEquals(2, saved.getType());
        assertEquals(90, saved.getMinutes());
        assertEquals("5", saved.getCompany());
    }

    @Test
    public void editUpdatesThePlanAndItsNfcTags() {
        // The stored plan has two tags, and nfcList holds one entry more than that. A mock tag
        // with no technologies cannot be written, so it is refused and the list keeps its size.
        Plan plan = plan("阅读", 1, 25, false, 0);
        off(() -> {
            db().getNfcDao().insert(new NfcTag(plan.getPid(), "111"), new NfcTag(plan.getPid(), "222"));
            return null;
        });
        AddPlanMoreActivity activity = open(new Intent().putExtra("plan", plan));
        assertTrue(activity.chipTomato.isChecked());
        assertEquals(3, activity.nfcList.size());

        // a tag that cannot be written is refused
        Tag tag = Tag.createMockTag(new byte[]{1}, new int[0], new Bundle[0], 0);
        activity.onNewIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.nfcList.size());

        // Removing the first page leaves tag "222" at position 0. Its name and the new plan name
        // are saved, so "222" becomes the plan's nfc and is the only tag row left.
        View first = (View) activity.nfcPagerAdapter.instantiateItem(activity.viewPager, 0);
        first.findViewById(R.id.image_remove).performClick();
        View kept = (View) activity.nfcPagerAdapter.instantiateItem(activity.viewPager, 0);
        ((EditText) kept.findViewById(R.id.edit_text)).setText("书桌");
        activity.editPlan.setText("精读");
        save(activity);
        waitFor(activity::isFinishing);

        Plan saved = off(() -> db().getPlanDao().findByPid(plan.getPid()));
        assertEquals("精读", saved.getName());
        assertEquals("222", saved.getNfc());
        List<NfcTag> tags = off(() -> db().getNfcDao().findAllByPid(plan.getPid()));
        assertEquals(1, tags.size());
        assertEquals("书桌", tags.get(0).name);
    }

    @Test
    public void lockNeedsThePermissionsThenPresetsTheLength() {
        // Without the permissions the lock choice only shows the permission dialog and leaves the
        // company empty. Once they are granted, the negative button opens the picker preset to the
        // plan's 90 minutes (1 h 30 min); moving the minutes to 45 gives 105, stored as "2,105".
        Plan plan = plan("阅读", 2, 90, false, 0);
        AddPlanMoreActivity activity = open(new Intent().putExtra("plan", plan));
        chooseAction(activity, R.id.choose_lock_phone);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CompanyCheckPermissionDialog);
        assertEquals("", activity.plan.getCompany());

        grantLockPermissions();
        activity.backKeyView.findViewById(R.id.choose_lock_phone).performClick();
        AlertDialog follow = (AlertDialog) ShadowDialog.getLatestDialog();
        follow.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, picker.hourPicker.getValue());
        assertEquals(30, picker.minutePicker.getValue());
        shadowOf(picker.minutePicker).getOnValueChangeListener().onValueChange(picker.minutePicker, 30, 45);
        picker.findViewById(R.id.button).performClick();
        assertEquals("2,105", activity.plan.getCompany());
        assertEquals("锁机 105 分钟", activity.textCompanyActionRemove.getText().toString());

        // confirming the preset length unchanged keeps the plan's minutes
        chooseAction(activity, R.id.choose_lock_phone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertEquals("2,90", activity.plan.getCompany());

        // the same choice for a countdown plan can follow the countdown instead
        chooseAction(activity, R.id.choose_lock_phone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", activity.plan.getCompany());
        activity.chipForward.performClick();
        assertEquals("", activity.plan.getCompany());
        assertEquals(View.VISIBLE, activity.textCompanyAction.getVisibility());
    }
}
