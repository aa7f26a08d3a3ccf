/*
 * Applies a prepared pie data set to the chart on the UI thread after PieDataLoader has refilled
 * the activity's totalDuration on its worker thread. The center text and description depend on
 * that total. Values get white labels that follow the chart's percent mode, and any old highlight
 * is cleared before the chart redraws.
 */
package com.zenrefen.tomatotimetracker.ui.trendactivity;

import android.graphics.Color;

import java.util.ArrayList;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.zenrefen.tomatotimetracker.ui.TrendActivity;

import time.DateUtil;

public final class PieChartUpdater implements Runnable {

    public final PieDataLoader loader;
    public final PieDataSet dataSet;

    public PieChartUpdater(PieDataLoader loader, PieDataSet dataSet) {
        this.loader = loader;
        this.dataSet = dataSet;
    }

    @Override
    public void run() {
        if (loader.activity.totalDuration != 0) {
            // totalDuration is in milliseconds, so dividing by 1000 gives DateUtil.formatDuration
            // whole seconds; 5,400,000 ms becomes 5400.
            loader.pieChart.setCenterText(TrendActivity.makeGrayText(loader.activity, "总" + DateUtil.formatDuration(loader.activity.totalDuration / 1000)));
            loader.pieChart.getDescription().setEnabled(false);
        } else {
            loader.pieChart.getDescription().setText("没有数据");
        }

        PieData pieData = new PieData(dataSet);
        // The formatter is bound to the chart, so the percent toggle set through
        // PieMenuItemListener decides whether labels show percentages.
        PercentFormatter percentFormatter = new PercentFormatter(loader.pieChart);
        for (IPieDataSet pieDataSet : pieData.getDataSets()) {
            pieDataSet.setValueFormatter(percentFormatter);
        }
        pieData.setValueTextSize(11);
        for (IPieDataSet set : pieData.getDataSets()) {
            set.setValueTextColor(Color.WHITE);
        }
        // A total of zero or less leaves the chart without data instead of a pie of empty slices.
        if (loader.activity.totalDuration > 0) {
            loader.pieChart.setData(pieData);
        } else {
            loader.pieChart.setData(null);
        }
        // Clearing highlights keeps an old selection from pointing at an entry of the previous
        // window's data.
        loader.pieChart.highlightValues(null);
        loader.pieChart.setLastHighlighted(null);
        loader.pieChart.invalidate();
        loader.pieChart.invalidate();
    }
}
