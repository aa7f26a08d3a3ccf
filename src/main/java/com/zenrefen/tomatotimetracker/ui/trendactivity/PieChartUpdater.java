package com.zenrefen.tomatotimetracker.ui.trendactivity;

import java.util.ArrayList;

import o4.l_2;
import o4.s_2;
import o4.t_2;

import p4.d_2;

import s4.e_2;

public final class PieChartUpdater implements Runnable {

    public final PieDataLoader loader;
    public final t_2 dataSet;

    public PieChartUpdater(PieDataLoader loader, t_2 dataSet) {
        this.loader = loader;
        this.dataSet = dataSet;
    }

    @Override
    public void run() {
        if (loader.activity.totalDuration != 0) {
            // totalDuration is in milliseconds, and dividing by 1000 passes seconds to
            // formatDuration.
            loader.pieChart.setCenterText(TrendActivity.styledText(loader.activity, "总" + f3.CountAnimListener.formatDuration(loader.activity.totalDuration / 1000)));
            loader.pieChart.getDescription().a = false;
        } else {
            // This text is shown only when nothing was recorded in the range.
            loader.pieChart.getDescription().f = "没有数据";
        }

        l_2 programPieData = new s_2(dataSet);
        d_2 decorator = new d_2(loader.pieChart);
        for (e_2 dataSetByIndex : (ArrayList<e_2>) programPieData.i) {
            dataSetByIndex.a(decorator);
        }
        programPieData.k(11);
        for (e_2 set : (ArrayList<e_2>) programPieData.i) {
            set.W();
        }
        // When the total is zero, the data is set to null so the chart shows its empty state
        // instead of stale slices.
        if (loader.activity.totalDuration > 0) {
            loader.pieChart.setData(programPieData);
        } else {
            loader.pieChart.setData(null);
        }
        loader.pieChart.z = null;
        // Clears the highlight so a slice selected on the previous day is not carried over to the
        // new data.
        loader.pieChart.setLastHighlighted(null);
        loader.pieChart.invalidate();
        loader.pieChart.invalidate();
    }
}
