package com.zenrefen.tomatotimetracker.ui.trendactivity;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.ui.analyzefragment.NotificationsFragment;

import e7.UsageRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import o4.t_2;
import o4.u_2;

import w4.e_2;
import w4.i_2;

/**
 * This runs on a worker thread. It sums each item's recorded time for the range and builds the pie
 * slices.
 */
public final class PieDataLoader implements Runnable {

    public final TrendActivity activity;
    public final long startMillis;
    public final long endMillis;
    public final PieChart pieChart;

    public PieDataLoader(TrendActivity trendActivity, long startMillis, long endMillis, PieChart chartPercent) {
        activity = trendActivity;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.pieChart = chartPercent;
    }

    @Override
    public void run() {
        // These are the activity's shared collections, and they are rebuilt from scratch on every
        // load.
        activity.usageByApp.clear();
        activity.usageList.clear();

        List<UsageRecord> recordsToday;
        if (activity.categoryId == -1) {
            recordsToday = AppDatabase.getInstance(App.context).usageRecordDao().getRecordsBetween(startMillis, endMillis);
        } else {
            recordsToday = AppDatabase.getInstance(App.context).usageRecordDao().getRecordsOfCategoryBetween(activity.categoryId, startMillis, endMillis);
        }

        for (int i = 0; i < recordsToday.size(); i++) {
            UsageRecord record = recordsToday.get(i);
            // Durations are summed per itemId. The name comes from the first record seen for that
            // item.
            if (activity.usageByApp.containsKey(record.itemId)) {
                NotificationsFragment.AppUsage app = activity.usageByApp.get(record.itemId);
                app.duration += record.endTime - record.countStartTime;
            } else {
                NotificationsFragment.AppUsage app = new NotificationsFragment.AppUsage(record.name, record.endTime - record.countStartTime);
                activity.usageByApp.put(record.itemId, app);
            }
        }

        activity.usageList.clear();
        ArrayList<u_2> entries = new ArrayList<>();
        Iterator<Map.Entry<Integer, NotificationsFragment.AppUsage>> iterator = activity.usageByApp.entrySet().iterator();
        activity.totalDuration = 0;
        while (iterator.hasNext()) {
            NotificationsFragment.AppUsage app = iterator.next().getValue();
            activity.usageList.add(app);

            // A zero total is raised to 10 ms so the item still gets a slice. It also counts
            // toward totalDuration, so a day with only zero-length records is still shown.
            if (app.duration == 0) {
                app.duration += 10;
            }

            // The slice value is in hours. For example, 5,400,000 ms gives 1.5.
            entries.add(new u_2(app.duration * 1.0f / 1000f / 60f / 60f, app.appName));

            activity.totalDuration += app.duration;
        }

        t_2 dataSet = new t_2(entries);
        dataSet.l = false;
        dataSet.u = i_2.c(3);
        e_2 offset = new e_2(0, 40);
        dataSet.m.b = offset.b;
        dataSet.m.c = offset.c;
        dataSet.v = i_2.c(5);
        // Slice colours follow entry order, which comes from map iteration. They do not follow the
        // time view's per-category colours.
        dataSet.a = TrendActivity.COLORS;
        final PieChart chartPercent = pieChart;
        chartPercent.getLegend().a = false;
        chartPercent.setEntryLabelColor(Color.BLACK);

        // The chart is updated on the UI thread.
        activity.runOnUiThread(new PieChartUpdater(this, dataSet));
    }
}
