/*
 * Tests the daily lock windows, kept by TimeLockSaveRestoreUtil as start and end in milliseconds
 * from local midnight; an end earlier than the start runs past midnight. The tests cover the list
 * that LockTimeHelper shows inside SettingInnerActivity, and the add screen, which refuses a
 * window that would push the daily total past 18 hours. They also cover getLockTime, which reports
 * how much remains of the window holding the current time. LockTimeHelper.loadTimeLocks is called
 * after each save so the helper sees the new list.
 */
package com.zenrefen.tomatotimetracker.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingInnerActivity;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.AddLockTimeActivity;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.LockTimeHelper;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.TimeLockSaveRestoreUtil;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.TimeLockSaveRestoreUtil.TimeLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import config.ConfigFlags;

/** The daily lock windows ("定时锁机"). */
@RunWith(RobolectricTestRunner.class)
public class ScheduledLockTest {
    /**
     * One hour in milliseconds.
     */
    static final long H = 3600_000L;

    /**
     * Milliseconds since local midnight in the default time zone; 09:30:15 gives
     * ((9*60+30)*60+15)*1000 = 34,215,000.
     */
    static long nowOfDay() {
        Calendar c = Calendar.getInstance();
        return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000;
    }

    static void saveWindows(TimeLock... locks) {
        TimeLockSaveRestoreUtil.saveTimeLocks(new ArrayList<>(Arrays.asList(locks)));
    }

    @Test
    public void listShowsSavedWindowsAndOpensAdd() {
        saveWindows(new TimeLock(8 * H, 12 * H), new TimeLock(22 * H, 6 * H));
        SettingInnerActivity host = Robolectric.buildActivity(SettingInnerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingInnerActivity.class).putExtra("type", 7)).setup().get();
        assertTrue(host.currentFragment instanceof LockTimeHelper);
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout list = host.findViewById(R.id.layout_time_locks);
        assertEquals(2, list.getChildCount());
        // Each row shows one window as HH:mm - HH:mm, in saved order; the overnight one is second.
        assertEquals("22:00 - 06:00", ((TextView) list.getChildAt(1)).getText().toString());
        // Opening the page with windows saved leaves ConfigFlags.autoLock on.
        assertTrue(ConfigFlags.autoLock);

        host.findViewById(R.id.text_add_lock_time).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AddLockTimeActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Opens the time dialog from a layout, sets the hour with minute 0, confirms, then drains the
     * looper so the hint updates.
     */
    static void pick(AddLockTimeActivity activity, int layoutId, int hour) {
        activity.findViewById(layoutId).performClick();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TimePicker picker = findPicker(dialog.getWindow().getDecorView());
        picker.setHour(hour);
        picker.setMinute(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for the first TimePicker; returns null if there is none.
     * The dialog's picker sits inside its own layout.
     */
    static TimePicker findPicker(android.view.View v) {
        if (v instanceof TimePicker) return (TimePicker) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TimePicker p = findPicker(g.getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    @Test
    public void addWindowWarnsPast18HoursAndSavesOtherwise() {
        // 4 h + 8 h (over midnight) are already set.
        saveWindows(new TimeLock(8 * H, 12 * H), new TimeLock(22 * H, 6 * H));
        LockTimeHelper.loadTimeLocks();
        AddLockTimeActivity activity = Robolectric.buildActivity(AddLockTimeActivity.class).setup().get();
        TextView hint = activity.findViewById(R.id.text_lock_time_hint);

        // 13:00 to 20:00 is 7 h; with the 12 h already set, the total of 19 exceeds 18, so the
        // hint turns red and adding saves nothing.
        pick(activity, R.id.layout_start_time, 13);
        pick(activity, R.id.layout_end_time, 20);
        assertEquals(Color.RED, hint.getCurrentTextColor());
        activity.findViewById(R.id.text_add).performClick();
        assertEquals(2, TimeLockSaveRestoreUtil.loadTimeLocks().size());

        // Ending at 18:00 makes it 5 h, a total of 17 h; the hint reads "lock 5 h 0 min", and the
        // window is appended as the third entry.
        pick(activity, R.id.layout_end_time, 18);
        assertEquals("锁5小时0分", hint.getText().toString());
        activity.findViewById(R.id.text_add).performClick();
        List<TimeLock> saved = TimeLockSaveRestoreUtil.loadTimeLocks();
        assertEquals(3, saved.size());
        assertEquals(13 * H, saved.get(2).getStartTime());
        assertEquals(18 * H, saved.get(2).getEndTime());
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        // A successful add closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockTimeIsWhatIsLeftOfTheCurrentWindow() {
        long now = nowOfDay();
        long day = 24 * H;
        // One window later today, one of 23 h (past midnight) that began 22 h ago.
        saveWindows(new TimeLock((now + H) % day, (now + 2 * H) % day),
                new TimeLock((now + 2 * H) % day, (now + H) % day));
        LockTimeHelper.loadTimeLocks();
        long left = LockTimeHelper.getLockTime();
        // The 23 h window ends at now + 1 h, so what is left is just under an hour, less the few
        // ms the calls take.
        assertTrue(left > H - 5000 && left <= H);

        // With only the later window, now lies outside every window and nothing is left to lock.
        saveWindows(new TimeLock((now + H) % day, (now + 2 * H) % day));
        LockTimeHelper.loadTimeLocks();
        assertEquals(0, LockTimeHelper.getLockTime());
    }
}
