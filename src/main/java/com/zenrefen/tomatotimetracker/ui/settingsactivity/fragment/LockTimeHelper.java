/*
 * Shows each daily lock window as one row reading "HH:MM - HH:MM", with an empty hint when there
 * are none, and works out how much of the current window is left. onResume reloads
 * ConfigFlags.timeLockList through loadTimeLocks before it rebuilds the rows, so the list and
 * getLockTime both read the same shared list. Times are ms since midnight, and a window that
 * crosses midnight takes its length from LockTimeUtil.getLockDuration.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import config.ConfigFlags;

/**
 * "定时锁机（本地）": lists the daily lock windows and opens AddLockTimeActivity to add one.
 */
public class LockTimeHelper extends Fragment {
    public LinearLayout listView;
    public TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_time, container, false);
        listView = view.findViewById(R.id.layout_time_locks);
        emptyView = view.findViewById(R.id.text_empty);
        view.findViewById(R.id.text_add_lock_time).setOnClickListener((v) ->
                startActivity(new Intent(getContext(), AddLockTimeActivity.class)));
        return view;
    }

    /**
     * Reloads after AddLockTimeActivity returns, so the list and the 18 h check see the new window.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadTimeLocks();
        // Old rows are cleared first so that resuming again does not add a second copy of each
        // window.
        listView.removeAllViews();
        for (TimeLockSaveRestoreUtil.TimeLock timeLock : ConfigFlags.timeLockList) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_time_lock, listView, false);
            item.setText(format(timeLock.getStartTime()) + " - " + format(timeLock.getEndTime()));
            listView.addView(item);
        }
        emptyView.setVisibility(ConfigFlags.timeLockList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static String format(long millisOfDay) {
        // Integer division drops seconds, e.g. 79200000 ms gives 1320 minutes, shown as "22:00".
        long minutes = millisOfDay / 60000;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Reads the windows from the file into ConfigFlags; autoLock follows whether any exist.
     */
    public static void loadTimeLocks() {
        List<TimeLockSaveRestoreUtil.TimeLock> list = TimeLockSaveRestoreUtil.loadTimeLocks();
        // A null result from the loader becomes an empty list, so the loops here and the isEmpty
        // checks need no null test.
        ConfigFlags.timeLockList = list != null ? list : new ArrayList<>();
        ConfigFlags.autoLock = !ConfigFlags.timeLockList.isEmpty();
    }

    /**
     * The ms left of the window the current time falls in, or 0 outside every window.
     */
    public static long getLockTime() {
        Calendar calendar = Calendar.getInstance();
        // The current time in the same unit as the windows: ms since local midnight.
        long now = ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60
                + calendar.get(Calendar.SECOND)) * 1000 + calendar.get(Calendar.MILLISECOND);
        for (TimeLockSaveRestoreUtil.TimeLock timeLock : ConfigFlags.timeLockList) {
            long start = timeLock.getStartTime();
            // When now is before the start, the window began the previous day. For 22:00–06:00 at
            // 02:00, passed is 7200000 + 86400000 − 79200000 = 14400000 (4 h), the length is 8 h,
            // and 4 h is returned.
            long passed = now >= start ? now - start : now + LockTimeUtil.DAY - start;
            long length = LockTimeUtil.getLockDuration(start, timeLock.getEndTime());
            // The first window in list order that contains now decides the result.
            if (passed < length) {
                return length - passed;
            }
        }
        return 0;
    }
}
