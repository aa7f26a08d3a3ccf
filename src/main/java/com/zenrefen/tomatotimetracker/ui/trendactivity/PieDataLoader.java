/*
 * Builds the pie slices for one time window on a worker thread. Completed plan records between
 * startMillis and endMillis are read from the database, summed per pid into the activity's
 * usageByApp map and usageList, and turned into PieEntry values in hours. It also resets and
 * refills the activity's totalDuration, then posts a PieChartUpdater to the UI thread, which reads
 * that total once it is final.
 */
package com.zenrefen.tomatotimetracker.ui.trendactivity;

import android.graphics.Color;

import app.database.plan.CompletePlanDetail;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.ui.TrendActivity;
import com.zenrefen.tomatotimetracker.ui.analyzefragment.NotificationsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
        // Both collections live on the activity and are refilled from scratch on each run, so
        // items from a previous window do not carry over.
        activity.usageByApp.clear();
        activity.usageList.clear();

        List<CompletePlanDetail> recordsToday = AppDatabase.getDatabase(App.context).getRecordDao()
                .getCompletedPlanDetails(startMillis, endMillis);

        for (int i = 0; i < recordsToday.size(); i++) {
            CompletePlanDetail record = recordsToday.get(i);
            // Durations are summed per pid. The name comes from the first record seen for that
            // item.
            if (activity.usageByApp.containsKey(record.pid)) {
                NotificationsFragment.AppUsage app = activity.usageByApp.get(record.pid);
                // Each record adds completeTime minus beginTime in milliseconds; records of 20 and
                // 30 minutes for one pid give 3,000,000 ms.
                app.duration += record.completeTime - record.beginTime;
            } else {
                NotificationsFragment.AppUsage app = new NotificationsFragment.AppUsage(record.name, record.completeTime - record.beginTime);
                activity.usageByApp.put(record.pid, app);
            }
        }

        activity.usageList.clear();
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Slices follow HashMap iteration order, not query order, and colors from
        // TrendActivity.COLORS are matched to them by that order.
        Iterator<Map.Entry<Integer, NotificationsFragment.AppUsage>> iterator = activity.usageByApp.entrySet().iterator();
        activity.totalDuration = 0;
        while (iterator.hasNext()) {
            NotificationsFragment.AppUsage app = iterator.next().getValue();
            activity.usageList.add(app);

            // A zero-length item gets 10 ms, so it still yields an entry and counts toward
            // totalDuration; a window whose items are all zero-length ends with a total above
            // zero, and the chart is still drawn.
            if (app.duration == 0) {
                app.duration += 10;
            }

            // Milliseconds become hours: 5,400,000 ms gives 1.5.
            entries.add(new PieEntry(app.duration * 1.0f / 1000f / 60f / 60f, app.appName));

            activity.totalDuration += app.duration;
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        dataSet.setColors(TrendActivity.COLORS);
        final PieChart chartPercent = pieChart;
        chartPercent.getLegend().setEnabled(false);
        chartPercent.setEntryLabelColor(Color.BLACK);

        // Only the data set is handed over; PieData and its value formatting are built later on
        // the UI thread.
        activity.runOnUiThread(new PieChartUpdater(this, dataSet));
    }
}
