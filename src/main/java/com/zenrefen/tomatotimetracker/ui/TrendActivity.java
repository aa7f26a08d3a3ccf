/*
 * Shows a trend screen with up to three charts: today's focus-time split in a pie chart, focus
 * time across days in a line chart, and per-app foreground time for one day in a horizontal bar
 * chart. onCreate configures the charts and starts the pie and line loaders on background threads,
 * passing them the activity so they can reach its public fields. The bar chart runs in two steps:
 * showRange queries usage stats off the main thread through getUsageBarEntries, then builds the
 * chart data inside runOnUiThread, but only if the requested day still equals rangeStart.
 * Line-chart labels depend on chartStartTime, a shared field that DateAxisFormatter reads.
 */
package com.zenrefen.tomatotimetracker.ui;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import time.DateUtil;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;
import app.base.BaseActivity;
import app.stats.chart.CustomMarkerView;
import app.stats.chart.UnitValueFormatter;
import app.ui.listener.PieValueSelectListener;
import app.ui.listener.TrendChartLoader;
import app.ui.listener.TrendNextClickListener;
import app.ui.listener.TrendPrevClickListener;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.analyzefragment.NotificationsFragment;
import com.zenrefen.tomatotimetracker.ui.trendactivity.PieDataLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TrendActivity extends BaseActivity {
    /**
     * The pie slices' palette.
     */
    public static final ArrayList<Integer> COLORS;
    static {
        // Seven colors are built once when the class loads. The list is public, static and
        // mutable, so every caller works on the same instance.
        COLORS = new ArrayList<>();
        COLORS.add(Color.parseColor("#8CEAFF"));
        COLORS.add(Color.parseColor("#7FCB66"));
        COLORS.add(Color.parseColor("#D5FD8F"));
        COLORS.add(Color.parseColor("#E69149"));
        COLORS.add(Color.parseColor("#F7E474"));
        COLORS.add(Color.parseColor("#EAFDF8"));
        COLORS.add(Color.parseColor("#5E83EE"));
    }
    public long totalDuration;
    public long rangeStart;
    public long rangeEnd;

    public long latestTime = System.currentTimeMillis();
    /**
     * Seven days back: 1000 * 3600 * 24 * 7 is 604,800,000, computed in int arithmetic, which
     * still fits under the int limit of 2,147,483,647.
     */
    public long earliestTime = System.currentTimeMillis() - 1000 * 3600 * 24 * 7;
    public long lastQueryTime;
    /**
     * Boxed, so it starts as null. DateAxisFormatter adds it to each day offset.
     */
    public Long chartStartTime;
    public ImageView prevButton, nextButton;
    public SimpleDateFormat dateFormat;
    public boolean usageStatsEnabled = false;
    public HashMap<Integer, NotificationsFragment.AppUsage> usageByApp = new HashMap<>();
    public ArrayList<NotificationsFragment.AppUsage> usageList = new ArrayList<>();
    /**
     * The pattern "##" has no fraction digits, so a bar value of 42.0 prints as "42". Bar values
     * are whole minutes from getUsageBarEntries.
     */
    public DecimalFormat minuteFormat = new DecimalFormat("##");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //今日专注时间占比
        PieChart pieChart = findViewById(R.id.chart_percent);
        pieChart.setOnChartValueSelectedListener(new PieValueSelectListener(this, pieChart));
        long todayStartTimeMillis = DateUtil.startOfDay(System.currentTimeMillis());
        long todayEndTimeMillis = DateUtil.endOfDay(System.currentTimeMillis());
        // Today's bounds come from DateUtil for the current time. The pie data loads on its own
        // thread so onCreate does not wait for it.
        new Thread(new PieDataLoader(this, todayStartTimeMillis, todayEndTimeMillis, pieChart)).start();

        //专注时间分布
        LineChart lineChart = findViewById(R.id.chart_line);
        lineChart.getLegend().setEnabled(false); //设置比例图标示
        lineChart.getDescription().setEnabled(false);
        UnitValueFormatter hourAxisLabelFormatter = new UnitValueFormatter("h");
        AxisBase rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        YAxis leftYAxis = lineChart.getAxisLeft();
        leftYAxis.setDrawAxisLine(false);
        // The axis starts at zero, and granularity 1 keeps labels at least one unit apart. Each
        // label is formatted by a UnitValueFormatter built with "h".
        leftYAxis.setAxisMinimum(0f);
        leftYAxis.setGranularity(1f);
        leftYAxis.setValueFormatter(hourAxisLabelFormatter);
        leftYAxis.setTextColor(Color.parseColor("#c3c3c3"));
        leftYAxis.setTextSize(8f);
        leftYAxis.setGridColor(Color.parseColor("#d2d1d2"));
        // Grid lines are dashed, with 10-unit segments and 10-unit gaps starting at phase 0.
        leftYAxis.enableGridDashedLine(10f, 10f, 0f);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setGridLineWidth(0.5f);

        DateAxisFormatter dateAxisFormatter = new DateAxisFormatter();
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置x轴间隔，1代表每格都显示
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(dateAxisFormatter);
        xAxis.setTextColor(Color.parseColor("#797979"));
        xAxis.setTextSize(8f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        // The marker is given the same DateAxisFormatter instance as the x axis, so both read one
        // chartStartTime and share one cached date format.
        MarkerView mv = new CustomMarkerView(App.context, dateAxisFormatter);   // Set the marker to the chart
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);

        // Line data also loads on a separate thread. The loader receives the activity and the
        // chart.
        new Thread(new TrendChartLoader(this, lineChart)).start();

        // Both the flag and API level 21 are required because getUsageBarEntries relies on
        // UsageStatsManager, which Lollipop introduced. If either fails, the whole app-usage
        // section is hidden.
        if (usageStatsEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // dateFormat is only created in this branch, so showRange must not run unless this
            // branch has run first.
            dateFormat = new SimpleDateFormat(getString(R.string.date_format_01));
            prevButton = findViewById(R.id.image_left);
            nextButton = findViewById(R.id.image_right);
            prevButton.setOnClickListener(new TrendPrevClickListener(TrendActivity.this));
            nextButton.setOnClickListener(new TrendNextClickListener(TrendActivity.this));

            // The shown day starts as today. rangeStart also acts as the key showRange uses to
            // drop stale results.
            rangeStart = DateUtil.startOfDay(System.currentTimeMillis());
            // The end is derived from rangeStart, so both bounds fall on the same day.
            rangeEnd = DateUtil.endOfDay(rangeStart);
            showRange(rangeStart,rangeEnd);
        } else {
            findViewById(R.id.layout_app_use).setVisibility(View.GONE);
        }
    }

    public final void showRange(final long start, final long end) {
        TextView subMsg = findViewById(R.id.text_app_use_sub_msg);
        // The subtitle shows only the start date, not the end.
        subMsg.setText(dateFormat.format(start)+"，数据仅供参考");
        HorizontalBarChart chart = findViewById(R.id.chart_app_use);
        chart.setPinchZoom(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.setFitBars(true);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);

        // The query runs off the main thread, and the chart is touched only inside runOnUiThread,
        // because views must be updated on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BarEntry> usageBars = getUsageBarEntries(start, end);
                TrendActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A slower load of a day no longer shown must not overwrite the newer one.
                        if (start != rangeStart) return;
                        // This label never appears because the legend is disabled above.
                        BarDataSet set1 = new BarDataSet(usageBars, "DataSet 1");
                        // The icons are the scaled app icons that getUsageBarEntries attaches to
                        // each entry.
                        set1.setDrawIcons(true);

                        ArrayList<Integer> colors = new ArrayList<>();

                        colors.add(Color.parseColor("#ff8c9d"));
                        colors.add(Color.parseColor("#94d4d4"));
                        colors.add(Color.parseColor("#cff8f6"));
                        colors.add(Color.parseColor("#88b4bb"));
                        colors.add(Color.parseColor("#ffd08c"));
                        colors.add(Color.parseColor("#7b68ee"));
                        colors.add(Color.parseColor("#e6e6fa"));
                        colors.add(Color.parseColor("#ff8c00"));
                        colors.add(Color.parseColor("#f08080"));
                        colors.add(Color.parseColor("#fff78c"));
                        colors.add(Color.parseColor("#d2b48c"));
                        colors.add(Color.parseColor("#008080"));

                        // With more bars than the twelve colors, the chart library reuses colors
                        // by index modulo the list size, so bar 12 gets the first color again.
                        set1.setColors(colors);

                        set1.setValueFormatter(new ValueFormatter() {
                            @Override
                            public String getFormattedValue(float value) {
                                // The leading spaces push the minute text away from the end of the
                                // bar.
                                return "   " + minuteFormat.format(value) +"分钟";
                            }
                        });

                        ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
                        barDataSets.add(set1);

                        BarData data = new BarData(barDataSets);
                        data.setValueTextSize(6f);

                        chart.setData(data);
                        // invalidate forces a redraw with the new data.
                        chart.invalidate();
                    }
                });
            }
        }).start();
    }

    public class DateAxisFormatter extends ValueFormatter {
        public SimpleDateFormat monthDayFormat;

        @Override
        public String getFormattedValue(float value) {
            // The axis value is a day offset from chartStartTime, with fractions dropped. For
            // example, 2.7 becomes 2 days, which is chartStartTime + 172,800,000 ms.
            // chartStartTime must be set before formatting, or unboxing the null Long throws
            // NullPointerException.
            long millis = (long) (Math.floor(value) * 24 * 60 * 60 * 1000 + chartStartTime);
            // Created lazily on first use, then reused for every later label.
            if (monthDayFormat == null) {
                monthDayFormat = new SimpleDateFormat("MM.dd");
            }
            return monthDayFormat.format(millis);
        }
    }

    public static SpannableString makeGrayText(TrendActivity activity, String str) {
        // Static entry to the instance method for callers that hold an activity reference.
        return activity.toGrayText(str);
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArrayList<BarEntry> getUsageBarEntries(long startTime, long endTime) {
        ArrayList<BarEntry> bars = new ArrayList<>();

        int idx = 0;
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        // INTERVAL_BEST lets the system choose the bucket size for the range. A null or empty
        // result leaves the returned list empty.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime);
        if (stats != null && !stats.isEmpty()) {


            // Sorts ascending by foreground time, so among the apps kept, the least-used one gets
            // index 0.
            Collections.sort(stats, new Comparator<UsageStats>() {
                @Override
                public int compare(UsageStats o1, UsageStats o2) {
                    if (o1.getTotalTimeInForeground() > o2.getTotalTimeInForeground()) {
                        return 1;
                    } else if (o1.getTotalTimeInForeground() < o2.getTotalTimeInForeground()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // The icon size comes from 1466 dp split evenly across every returned entry, including
            // those later skipped for zero minutes. At density 2.0 that is 2932 px, and 100
            // entries give 29 px icons after integer division.
            int width = dpToPx(1466);

            int size = width / stats.size();
            PackageManager pm = getPackageManager();
            for (UsageStats stat : stats) {
                // Truncates to whole minutes: 119,999 ms gives 1 minute, and anything under 60,000
                // ms gives 0 and is skipped.
                int minutes = (int) (stat.getTotalTimeInForeground() / 1000 / 60);
                if (minutes == 0) {
                    continue;
                }
                try {
                    Bitmap iconBitmap = ((BitmapDrawable) pm.getApplicationIcon(stat.getPackageName())).getBitmap();
                    Bitmap bitmap = Bitmap.createScaledBitmap(iconBitmap, size, size, false);
                    BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), bitmap);

                    // idx advances only when a bar is added, so x positions stay contiguous from
                    // 0.
                    bars.add(new BarEntry(idx++,minutes,iconDrawable));
                } catch (PackageManager.NameNotFoundException e) {
                    // the app is no longer installed: skip it without shifting the next bar
                }
                // Logged for every app with at least one minute, whether or not its bar was added.
                Log.e("TrendActivity", " EventUtils-getUsageList()   stats:" + stat.getPackageName() +  "   TotalTimeInForeground = " + minutes + "分钟");
            }
        }

        return bars;
    }

    public final SpannableString toGrayText(String text) {
        SpannableString ss = new SpannableString(text);
        // A span over the whole text with flag 0 colors every character gray.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#555555")), 0, ss.length(), 0);
        return ss;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes this screen rather than opening a
        // parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
