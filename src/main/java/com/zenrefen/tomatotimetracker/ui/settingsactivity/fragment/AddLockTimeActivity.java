/*
 * Lets the user pick a daily start and end time in two 24-hour TimePicker dialogs and append that
 * interval to the stored lock list. Each dialog's OK listener writes milliseconds since midnight
 * into the public startTime or endTime field, updates the matching label and calls
 * updateLockTimeHint. That method both refreshes the hint and gates the Add button: it returns
 * true only when both times are set and the configured locks plus the new one total no more than
 * 18 hours. On success the stored list is loaded, extended and written back through
 * TimeLockSaveRestoreUtil, then the screen closes.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import config.ConfigFlags;

import time.DateUtil;

import statusbar.StatusBarHelper;

public class AddLockTimeActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * -1 marks a time the user has not picked yet; both fields must leave -1 before the hint
     * changes or the Add button can save.
     */
    public long startTime = -1;
    public long endTime = -1;
    public TextView lockTimeHint;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper helper = new StatusBarHelper(this);
        helper.immersive = true;
        helper.setLayout(R.layout.activity_add_time_lock);
        StatusBarHelper.Result result = helper.apply();
        View view = findViewById(R.id.layout_main);
        // Top padding becomes the status-bar height only when apply() reports it was applied,
        // otherwise zero; bottom padding is always forced to zero.
        view.setPadding(view.getPaddingLeft(), result.applied ? StatusBarHelper.getStatusBarHeight(this) : 0, view.getPaddingRight(), 0);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("添加");

        // 设置开始时间监听
        View startTimeView = findViewById(R.id.layout_start_time);
        TextView startTimeText = findViewById(R.id.text_start_time);
        // A new picker and dialog are built on every tap, so the picker does not open at the
        // previously chosen time.
        startTimeView.setOnClickListener((v) -> {
            TimePicker picker = new TimePicker(this);
            picker.setIs24HourView(true);
            new AlertDialog.Builder(this)
                    .setView(picker)
                    .setPositiveButton(android.R.string.ok, new StartTimePickListener(this, picker, startTimeText))
                    .show();
        });

        // 设置结束时间监听，逻辑同上
        View endTimeView = findViewById(R.id.layout_end_time);
        TextView endTimeText = findViewById(R.id.text_end_time);
        endTimeView.setOnClickListener((v) -> {
            TimePicker picker = new TimePicker(this);
            picker.setIs24HourView(true);
            new AlertDialog.Builder(this)
                    .setView(picker)
                    .setPositiveButton(android.R.string.ok, new EndTimePickListener(this, picker, endTimeText))
                    .show();
        });

        lockTimeHint = findViewById(R.id.text_lock_time_hint);

        // 设置添加按钮监听
        View btnAdd = findViewById(R.id.text_add);
        btnAdd.setOnClickListener((v) -> {
            // The limit check runs again here, so a tap does nothing while either time is unset,
            // and shows the warning when the total exceeds 18 hours.
            if (updateLockTimeHint()) {
                List<TimeLockSaveRestoreUtil.TimeLock> timeLockList = TimeLockSaveRestoreUtil.loadTimeLocks();
                // loadTimeLocks returns null on any read or parse failure, such as the file not
                // existing yet on first use, so a new one-element list is written instead.
                if (timeLockList != null) {
                    timeLockList.add(new TimeLockSaveRestoreUtil.TimeLock(startTime, endTime));
                    TimeLockSaveRestoreUtil.saveTimeLocks(timeLockList);
                } else {
                    List<TimeLockSaveRestoreUtil.TimeLock> list = new ArrayList<>();
                    list.add(new TimeLockSaveRestoreUtil.TimeLock(startTime, endTime));
                    TimeLockSaveRestoreUtil.saveTimeLocks(list);
                }
                Toast.makeText(this, "添加成功！", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    // 如果时间总量大于锁机时间上限：hint显示警告文字，返回false
    // 如果时间总量不大于锁机时间上限：hint显示锁机时间，返回true
    public final boolean updateLockTimeHint() {
        // Without both times the hint is left as it was and false is returned.
        if (startTime != -1 && endTime != -1) {
            long lockTime = 0;
            // Sums the durations of the locks held in ConfigFlags.timeLockList, then adds the
            // candidate interval.
            List<TimeLockSaveRestoreUtil.TimeLock> timeLockList = ConfigFlags.timeLockList;
            for (TimeLockSaveRestoreUtil.TimeLock timeLock : timeLockList) {
                lockTime += LockTimeUtil.getLockDuration(timeLock.getStartTime(), timeLock.getEndTime());
            }
            lockTime += LockTimeUtil.getLockDuration(startTime, endTime);
            // 64800000 ms is 18 h (18 × 3600 × 1000); the comparison is strict, so a total of
            // exactly 18 hours is still accepted.
            if (lockTime > 64800000L) {
                lockTimeHint.setTextColor(Color.RED);
                lockTimeHint.setText("警告：您需要调整时间，否者无法添加。因为历史累计配置锁机时间已经超过了18个小时。");
                return false;
            } else {
                lockTimeHint.setTextColor(Color.parseColor("#CBCBCB"));
                // Shows only the new interval's duration, converted from milliseconds to seconds
                // before formatting.
                String s = DateUtil.formatDuration(LockTimeUtil.getLockDuration(startTime, endTime) / 1000);
                lockTimeHint.setText("锁" + s);
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar's up arrow closes the screen; other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Converts the picker's hour and minute to milliseconds since midnight, e.g. 07:30 gives
     * (7×60+30)×60×1000 = 27,000,000; the 1000L factor makes the last multiplication long.
     */
    public static long pickedTimeMillis(AddLockTimeActivity activity, TimePicker timePicker) {
        timePicker.clearFocus();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        return ((hour*60 + minute)*60*1000L);
    }

    /**
     * Builds a zero-padded HH:mm label, e.g. hour 9 and minute 5 give "09:05"; hours from the
     * 24-hour picker never need more than two digits.
     */
    public static String formatPickedTime(AddLockTimeActivity activity, TimePicker timePicker) {
        Integer hour = timePicker.getCurrentHour();
        String format = hour.toString();
        if (hour < 10) format = "0"+format;
        format += ":";
        Integer minute = timePicker.getCurrentMinute();
        if (minute < 10) format += "0";
        format += minute;
        return format;
    }

}
