/*
 * Maps a choice in the time distribution popup menu to a day window and reloads the distribution
 * for it, updating descView with the formatted start. It moves the activity's dayOffset, which
 * PieMenuItemListener also moves, so the two menus step from the same counter.
 */
package com.zenrefen.tomatotimetracker.ui.trendactivity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.zenrefen.tomatotimetracker.R;

public final class TodayMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final TodayMoreClickListener l;

    public TodayMenuItemListener(TodayMoreClickListener todayMoreClickListener) {
        l = todayMoreClickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // menu_last goes one day back. menu_next goes forward, but never past today. Any other
        // item shows today and resets dayOffset to 0.
        long startMillis;
        long endMillis;
        if (item.getItemId() == R.id.menu_last) {
            l.activity.dayOffset += 1;
            // A short dayOffset times the long day length gives a long; offset 3 moves the instant
            // back 259,200,000 ms, and both bounds come from that instant.
            startMillis = f3.CountAnimListener.startOfDay(System.currentTimeMillis() - l.activity.dayOffset * (24 * 60 * 60 * 1000L));
            endMillis = f3.CountAnimListener.endOfDay(System.currentTimeMillis() - l.activity.dayOffset * (24 * 60 * 60 * 1000L));
        } else if (item.getItemId() == R.id.menu_next) {
            if (l.activity.dayOffset > 0) {
                l.activity.dayOffset -= 1;
                startMillis = f3.CountAnimListener.startOfDay(System.currentTimeMillis() - l.activity.dayOffset * (24 * 60 * 60 * 1000L));
                endMillis = f3.CountAnimListener.endOfDay(System.currentTimeMillis() - l.activity.dayOffset * (24 * 60 * 60 * 1000L));
            } else {
                f3.CountAnimListener.showToast("不能往后了");
                // Returning here leaves descView and the shown day unchanged.
                return true;
            }
        } else {
            l.activity.dayOffset = 0;
            startMillis = f3.CountAnimListener.startOfDay(System.currentTimeMillis());
            endMillis = f3.CountAnimListener.endOfDay(System.currentTimeMillis());
        }

        l.descView.setText(f3.CountAnimListener.formatDate(startMillis));
        // loadTimeDistribution records this start in distributionStart before its thread runs, so
        // only the latest request's result reaches the view.
        l.activity.loadTimeDistribution(startMillis, endMillis);
        return true;
    }
}
