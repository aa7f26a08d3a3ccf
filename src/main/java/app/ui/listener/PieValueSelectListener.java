/*
 * Drives the centre text of the usage pie, in gray through TrendActivity.makeGrayText. Durations
 * are held in milliseconds and divided by 1000 before formatting, so 90000 ms is passed as 90.
 */
package app.ui.listener;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.zenrefen.tomatotimetracker.ui.TrendActivity;
import com.zenrefen.tomatotimetracker.ui.analyzefragment.NotificationsFragment;

import time.DateUtil;

/**
 * Shows the picked slice's plan and time in the pie's centre, and the day's total again when the
 * pick is cleared.
 */
public class PieValueSelectListener implements OnChartValueSelectedListener {
    public final TrendActivity activity;
    public final PieChart pieChart;

    public PieValueSelectListener(TrendActivity activity, PieChart pieChart) {
        this.activity = activity;
        this.pieChart = pieChart;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The highlight's x is used as the index into usageList, so the pie entries must be in
        // usageList order.
        NotificationsFragment.AppUsage item = activity.usageList.get((int) h.getX());
        pieChart.setCenterText(TrendActivity.makeGrayText(activity, item.appName + "\n" + DateUtil.formatDuration(item.duration / 1000)));
    }

    @Override
    public void onNothingSelected() {
        pieChart.setCenterText(TrendActivity.makeGrayText(activity, "总" + DateUtil.formatDuration(activity.totalDuration / 1000)));
    }
}
