/*
 * Reacts to the pie chart's popup menu. The percent item flips the activity's showPercent, applies
 * it to the chart and redraws without reloading. The other items move dayOffset and reload the pie
 * for the selected day window, updating dayText to match. dayOffset is also moved by
 * TodayMenuItemListener, so both menus step from the same counter.
 */
package com.zenrefen.tomatotimetracker.ui.trendactivity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.amap.api.col._2sl.f4_2;
import com.zenrefen.tomatotimetracker.R;

import i8.AppPrefs;

public final class PieMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final PieMoreClickListener l;

    public PieMenuItemListener(PieMoreClickListener l) {
        this.l = l;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        long startMillis, endMillis;
        if (item.getItemId() == R.id.menu_percent) {
            l.activity.showPercent = !l.activity.showPercent;
            l.pieChart.setUsePercentValues(l.activity.showPercent);
            l.pieChart.invalidate();
            // The new value is passed with the key that loadPieChart reads from
            // AppPrefs.preferences, so the next reload keeps the same mode.
            f4_2.d(AppPrefs.preferences, "show_pie_percent", l.activity.showPercent);
            return true;
        } else if (item.getItemId() == R.id.menu_last) {
            l.activity.dayOffset += 1;
            // dayOffset is a short, but the long constant makes the product long; with dayOffset 2
            // the instant is now minus 172,800,000 ms, and both bounds come from that instant.
            startMillis = f3.CountAnimListener.startOfDay(System.currentTimeMillis() - l.activity.dayOffset * (24 * 60 * 60 * 1000L));
            endMillis = f3.CountAnimListener.endOfDay(System.currentTimeMillis() - l.activity.dayOffset * (24 * 60 * 60 * 1000L));
        } else if (item.getItemId() == R.id.menu_next) {
            // At offset 0 the window is today's, so moving forward stops with a toast and no
            // reload.
            if (l.activity.dayOffset > 0) {
                l.activity.dayOffset -= 1;
                startMillis = f3.CountAnimListener.startOfDay(System.currentTimeMillis() - l.activity.dayOffset * (24 * 60 * 60 * 1000L));
                endMillis = f3.CountAnimListener.endOfDay(System.currentTimeMillis() - l.activity.dayOffset * (24 * 60 * 60 * 1000L));
            } else {
                f3.CountAnimListener.showToast("不能往后了");
                return true;
            }
        } else {
            l.activity.dayOffset = 0;
            startMillis = f3.CountAnimListener.startOfDay(System.currentTimeMillis());
            endMillis = f3.CountAnimListener.endOfDay(System.currentTimeMillis());
        }

        l.dayText.setText(f3.CountAnimListener.formatDate(startMillis));
        // loadPieChart also rebinds the more button and starts a new PieDataLoader thread for this
        // window.
        l.activity.loadPieChart(startMillis, endMillis);

        return true;
    }
}
