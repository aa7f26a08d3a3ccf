/*
 * Screen for entering a new time lock as a start and end time of day. The public startTimeMillis
 * and endTimeMillis start at -1, meaning not chosen. updateLockTimeHint reads them together with
 * the locks already held in TimeLockStore.timeLocks; it shows a hint and reports whether the new
 * range may be added. toMillis and formatTime turn a TimePicker's hour and minute into
 * milliseconds since midnight and into HH:mm text.
 */
package com.zenrefen.tomatotimetracker.ui.activities.settingsactivity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.zenrefen.tomatotimetracker.BaseActivity;
import com.zenrefen.tomatotimetracker.CaseClickListener;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.TimeLockStore;
import com.zenrefen.tomatotimetracker.ui.ViewBoundClickListener;
import com.zenrefen.tomatotimetracker.ui.activities.homeplanfragment.TargetViewClickListener;

import timeformat.TimeFormatter;
import utils.ImmersiveHelper;

public class AddLockTimeActivity extends BaseActivity {

    /**
     * -1 marks an end of the range as not chosen yet; updateLockTimeHint returns false until both
     * ends are set.
     */
    public long startTimeMillis = -1;
    public long endTimeMillis = -1;

    public TextView lockTimeHintView;

    public static final int DEFAULT_VALUE= 0;

    /**
     * Milliseconds since midnight for the picker's time, e.g. 08:30 gives (60*8+30)*60*1000 =
     * 30,600,000.
     */
    public static long toMillis(AddLockTimeActivity activity, TimePicker timePicker){
        timePicker.clearFocus();
        return 1000L *60 * (60 * timePicker.getCurrentHour() + timePicker.getCurrentMinute());
    }

    /**
     * Zero-pads hour and minute to two digits: 7 and 5 become 07:05, while 14 and 30 stay 14:30.
     */
    public static String formatTime(AddLockTimeActivity activity, TimePicker timePicker){
        String s = "";
        Integer h = timePicker.getCurrentHour();
        s += h < 10 ? "0" + h : h;
        Integer m = timePicker.getCurrentMinute();
        s += ":" + (m < 10 ? "0" + m : m);
        return s;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveHelper helper = ImmersiveHelper.with(this);
        helper.immersive = true;
        helper.setContentView(R.layout.activity_add_time_lock);

        // 沉浸式状态栏
        ImmersiveHelper.StatusBarConfig config = helper.apply();
        View layout_main = findViewById(R.id.layout_main);
        layout_main.setPadding(layout_main.getPaddingLeft(),
                config.translucentStatusBar ? ImmersiveHelper.getStatusBarHeight(this) : 0,
                layout_main.getPaddingRight(),
                0);
        Toolbar toolbar = findViewById(R.id.toolbar);
        v(toolbar);
        t().m(true);
        t().q("添加");

        View startTimeLayout = findViewById(R.id.layout_start_time);
        TextView startTimeView = findViewById(R.id.text_start_time);
        startTimeLayout.setOnClickListener(new TargetViewClickListener(this,1,startTimeView));
        View endTimeLayout = findViewById(R.id.layout_end_time);
        TextView endTimeView = findViewById(R.id.text_end_time);
        endTimeLayout.setOnClickListener(new ViewBoundClickListener(this,3,endTimeView));

        lockTimeHintView = findViewById(R.id.text_lock_time_hint);

        findViewById(R.id.text_add).setOnClickListener(new CaseClickListener(7,this));
    }

    public final boolean updateLockTimeHint(){
        if (startTimeMillis == -1 || endTimeMillis == -1) return false;

        //统计历史配置的锁机时间
        long sum = 0;
        for (TimeLockSaveRestoreUtil.TimeLock timeLock : TimeLockStore.timeLocks){
            sum += TimeRangeUtil.duration(timeLock.getStartTime(), timeLock.getEndTime());
        }

        sum += TimeRangeUtil.duration(startTimeMillis, endTimeMillis);
        // 18*3600*1000 = 64,800,000 ms, and the test is strict. Stored locks of 10 h and 6 h plus
        // a new 2 h reach exactly 18 h and pass, while a new 3 h makes 19 h and is rejected with a
        // red warning.
        if (sum > 18*3600*1000){
            lockTimeHintView.setTextColor(Color.RED);
            lockTimeHintView.setText("警告：您需要调整时间，否则无法添加。因为历史累计配置锁机时间已经超过了18个小时。");
            return false;
        } else {
            // Restoring grey here keeps a warning from an earlier choice from leaving the hint
            // red.
            lockTimeHintView.setTextColor(Color.parseColor("#CBCBCB"));
        }

        // The hint shows only the new range's duration, converted from milliseconds to seconds for
        // TimeFormatter.formatSeconds.
        String duration = TimeFormatter.formatSeconds(TimeRangeUtil.duration(startTimeMillis, endTimeMillis) / 1000);
        lockTimeHintView.setText("锁" + duration);

        return true;
    }
}
