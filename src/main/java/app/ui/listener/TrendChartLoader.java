/*
 * Builds a 30-day trend of time spent on completed plans and hands it to a line chart. run queries
 * the completed plan details for the range and sums each day's durations into hours, one entry per
 * day. It then posts to the UI thread to either refresh the chart's first data set or create and
 * style a new one. It also stores the range start in the activity's chartStartTime. The database
 * query runs on the calling thread; every chart change happens on the UI thread.
 */
package app.ui.listener;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.DashPathEffect;

import time.DateUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.TrendActivity;
import com.zenrefen.tomatotimetracker.database.AppDatabase;

import app.database.plan.CompletePlanDetail;
import app.database.plan.RecordDao;

import java.util.ArrayList;
import java.util.List;

public class TrendChartLoader implements Runnable {
    public final TrendActivity activity;
    public final LineChart chart;

    public TrendChartLoader(TrendActivity activity, LineChart chart) {
        this.activity = activity;
        this.chart = chart;
    }

    @Override
    public void run() {
        List<Entry> entries = new ArrayList<>();
        // Last 30 days up to the end of today.
        long end = DateUtil.endOfDay(System.currentTimeMillis());
        // 2592000000 ms is 30 days, and start is moved back to the beginning of that day, so the
        // range covers 31 calendar days including today.
        long start = DateUtil.startOfDay(end - 2592000000L);
        RecordDao recordDao = AppDatabase.getDatabase(
                App.context
        ).getRecordDao();
        List<CompletePlanDetail> plansAndDetail = recordDao.getCompletedPlanDetails(start, end);
        // With no records, the method returns before touching chartStartTime or the chart, so any
        // earlier chart stays as it was.
        if (plansAndDetail.size() == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return;
        }

        activity.chartStartTime = DateUtil.startOfDay(start);
        // Integer division drops the partial last day and the +1 adds it back, giving one entry
        // for each calendar day from start through today.
        int days = (int) ((DateUtil.endOfDay(end) - activity.chartStartTime) / 1000 / 60 / 60 / 24) + 1;

        Long time = 0L;
        for (int i = 0; i < days; i++) {
            // Days are stepped in fixed 24-hour units from chartStartTime. Each step is compared
            // with a record's start of day, so a record counts toward the day on which its
            // startTime falls.
            time = activity.chartStartTime + i * 24L*60*60*1000;
            int total = 0;

            for (CompletePlanDetail planDetail : plansAndDetail) {
                if (time.equals(DateUtil.startOfDay(planDetail.startTime))) {
                    // The whole span completeTime - beginTime, in milliseconds, goes to the
                    // record's start day even if it runs past midnight. For example, 5400000 ms on
                    // one day becomes an entry of 1.5 hours.
                    total += planDetail.completeTime - planDetail.beginTime;
                }
            }

            // Hours spent on this day.
            entries.add(
                    new BarEntry(i, total * 1.f / 1000 / 60 / 60));
        }


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reusing the existing first data set keeps the styling from the first load and
                // only swaps in the new values. The set, the data and the chart must each be
                // notified so the chart recomputes its ranges.
                if (chart.getData() != null && chart.getData().getDataSetCount()
                        > 0) {
                    LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
                    set1.setValues(entries);
                    set1.notifyDataSetChanged();
                    chart.getData().notifyDataChanged();
                    chart.notifyDataSetChanged();
                } else {
                    LineDataSet set1 = new LineDataSet(entries, " ");

                    int color = Color.parseColor("#1063FD");
                    // The line colour switches to grey only when night mode is explicitly on.
                    if ((activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
                        color = Color.parseColor("#babbbc");
                    set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    set1.setDrawFilled(true);
                    set1.setLineWidth(1.8f);
                    set1.setDrawValues(false);
                    set1.setDrawCircleHole(false);
                    set1.setColor(color);
                    set1.setFillDrawable(activity.getResources().getDrawable(R.drawable.shape_gradient_chart_bg));
                    set1.setDrawHorizontalHighlightIndicator(false);
                    // Fill down to the bottom of the left axis.
                    set1.setFillFormatter(new IFillFormatter() {
                        @Override
                        public float getFillLinePosition(ILineDataSet entry, LineDataProvider provider) {
                            return chart.getAxisLeft().getAxisMinimum();
                        }
                    });
                    set1.setFormLineDashEffect(new DashPathEffect(new float[]{10, 10}, 0));
                    LineData data = new LineData(set1);
                    data.setValueTextSize(8f);
                    chart.setData(data);
                    // invalidate makes the chart draw the newly set data.
                    chart.invalidate();
                }
            }
        });
    }
}
