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

import util.time.EventUtils;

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
import tomato.timer.app.BaseActivity;
import tomato.timer.app.trend.LeftArrowClickListener;
import tomato.timer.app.trend.LineChartLoader;
import tomato.timer.app.trend.PieChartLoader;
import tomato.timer.app.trend.PieValueSelectListener;
import tomato.timer.app.trend.RightArrowClickListener;
import tomato.timer.app.trend.chart.ChartMarkerView;
import tomato.timer.app.trend.chart.HourAxisLabelFormatter;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.analyzefragment.NotificationsFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TrendActivity extends BaseActivity {
    public long startMillis;
    public long endMillis;

    public long currentMillis = System.currentTimeMillis();
    /**
     * The product 1000 * 3600 * 24 * 7 = 604,800,000 is computed in int and stays below the int
     * limit of 2,147,483,647, so it does not overflow before being widened to long.
     */
    public long weekAgoMillis = System.currentTimeMillis() - 1000 * 3600 * 24 * 7;
    public long lastQueryTime;
    public Long firstDayMillis;
    public ImageView leftImage, rightImage;
    public SimpleDateFormat dateFormat;
    public boolean usageStatsEnabled = false;
    public HashMap<Integer, NotificationsFragment.StatItem> notificationMap = new HashMap<>();
    public ArrayList<NotificationsFragment.StatItem> usageList = new ArrayList<>();
    public DecimalFormat minuteFormat = new DecimalFormat("##");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend);
        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);
        o().c(true);

        //今日专注时间占比
        PieChart pieChart = findViewById(R.id.chart_percent);
        DecimalFormat mFormat = new DecimalFormat("###0");
        pieChart.setOnChartValueSelectedListener(new PieValueSelectListener(this, pieChart));
        long todayStartTimeMillis = EventUtils.getStartOfDay(Long.valueOf(System.currentTimeMillis()));
        long todayEndTimeMillis = EventUtils.getEndOfDay(Long.valueOf(System.currentTimeMillis()));
        // The pie chart for today is filled on a background thread so the query does not block
        // onCreate.
        new Thread(new PieChartLoader(this, todayStartTimeMillis, todayEndTimeMillis, pieChart)).start();

        //专注时间分布
        LineChart lineChart = findViewById(R.id.chart_line);
        lineChart.getLegend().a = false; //设置比例图标示
        lineChart.getDescription().a = false;
        HourAxisLabelFormatter hourAxisLabelFormatter = new HourAxisLabelFormatter("h");
        AxisBase rightAxis = lineChart.getAxisRight();
        rightAxis.u = false;
        rightAxis.v = false;
        rightAxis.u = false;
        rightAxis.t = false;
        YAxis leftYAxis = lineChart.getAxisLeft();
        leftYAxis.u = false;
        leftYAxis.b(0f);
        leftYAxis.c(1f);
        leftYAxis.g = hourAxisLabelFormatter;
        leftYAxis.f = Color.parseColor("#c3c3c3");
        leftYAxis.a(8f);
        leftYAxis.h = Color.parseColor("#d2d1d2");
        leftYAxis.y = new DashPathEffect(new float[]{10, 10}, 0f);
        leftYAxis.u = false;
        leftYAxis.i = Utils.convertDpToPixel(0.5f);

        DateAxisFormatter dateAxisFormatter = new DateAxisFormatter();
        XAxis xAxis = lineChart.getXAxis();
        xAxis.P = XAxis.XAxisPosition.BOTTOM;
        //设置x轴间隔，1代表每格都显示
        xAxis.c(1f);
        xAxis.g = dateAxisFormatter;
        xAxis.f = Color.parseColor("#797979");
        xAxis.a(8f);
        xAxis.u = false;
        xAxis.t = false;

        MarkerView mv = new ChartMarkerView(App.context, dateAxisFormatter);   // Set the marker to the chart
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);

        new Thread(new LineChartLoader(this, lineChart)).start();

        // The app-usage section needs API 21 because it queries UsageStatsManager. Without that
        // API, or when usageStatsEnabled is false, the whole layout is hidden.
        if (usageStatsEnabled && Build.VERSION.SDK_INT >= 21) {
            // dateFormat is only created in this branch, so showAppUsage must not run unless this
            // branch has run first.
            dateFormat = new SimpleDateFormat(getString(R.string.date_format_01));
            leftImage = findViewById(R.id.image_left);
            rightImage = findViewById(R.id.image_right);
            leftImage.setOnClickListener(new LeftArrowClickListener(TrendActivity.this));
            rightImage.setOnClickListener(new RightArrowClickListener(TrendActivity.this));

            startMillis = EventUtils.getStartOfDay(Long.valueOf(System.currentTimeMillis()));
            // The end is derived from startMillis, so both bounds fall on the same day.
            endMillis = EventUtils.getEndOfDay(Long.valueOf(startMillis));
            showAppUsage(startMillis,endMillis);
        } else {
            findViewById(R.id.layout_app_use).setVisibility(View.GONE);
        }
    }

    public final void showAppUsage(final long start, final long end) {
        TextView subMsg = findViewById(R.id.text_app_use_sub_msg);
        subMsg.setText(dateFormat.format(start)+"，数据仅供参考");
        HorizontalBarChart chart = findViewById(R.id.chart_app_use);
        chart.setPinchZoom(false);
        chart.getDescription().a = false;
        chart.getLegend().a = false;
        chart.getAxisLeft().u = false;
        chart.getAxisLeft().t = false;
        chart.getAxisLeft().b(0f);
        chart.setFitBars(true);
        chart.getAxisRight().a = false;
        chart.getXAxis().a = false;

        // The usage query and icon scaling run off the main thread. The chart is only touched
        // inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BarEntry> dataSets = getUsageList2(start, end);
                TrendActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BarDataSet set1 = new BarDataSet(dataSets, "DataSet 1");
                        set1.m = true;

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

                        set1.a = colors;

                        set1.setValueFormatter(new ValueFormatter() {
                            @Override
                            public String getFormattedValue(float value) {
                                // The leading spaces pad the label away from the bar. "##" prints
                                // the value as a whole number.
                                return "   " + minuteFormat.format(value) +"分钟";
                            }
                        });

                        ArrayList<IBarDataSet> dataSets1 = new ArrayList<>();
                        dataSets1.add(set1);

                        BarData data = new BarData(dataSets1);
                        data.a(6f);

                        chart.setData(data);
                        chart.invalidate();
                    }
                });
            }
        }).start();
    }

    public class DateAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            // The axis value is a day offset from firstDayMillis, with fractions dropped. For
            // example, 2.7 becomes 2 days, which is firstDayMillis + 172,800,000 ms.
            // firstDayMillis must be set before formatting, or unboxing the null Long throws
            // NullPointerException.
            long millis = (long) (Math.floor(value) * 24 * 60 * 60 * 1000 + firstDayMillis);
            // The "MM.dd" format is created once and then reused for every later label.
            if (EventUtils.monthDayFormat == null) {
                EventUtils.monthDayFormat = new SimpleDateFormat("MM.dd");
            }
            return EventUtils.monthDayFormat.format(millis);
        }
    }

    public static SpannableString makeGrayText(TrendActivity activity, String str) {
        return activity.toGrayText(str);
    }

    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int)(dp * density + 0.5f);
    }

    @TargetApi(21)
    public ArrayList<BarEntry> getUsageList2(long startTime, long endTime) {
        ArrayList<BarEntry> dataSet = new ArrayList<>();

        int idx = 0;
        UsageStatsManager sUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = sUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime);
        if (stats != null && !stats.isEmpty()) {


            // Sorts ascending by foreground time, so idx grows with usage and the last bar has the
            // most time.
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

            int width = dpToPx(1466);

            // stats is non-empty here, so the division is safe. The divisor counts every entry,
            // including ones skipped below. For example, at density 2 the width is 2932 px, and
            // with 10 entries each icon is 293 px.
            int size = width / stats.size();
            PackageManager pm = getPackageManager();
            for (UsageStats stat : stats) {
                // Integer division truncates, so anything under 60 s becomes 0 and is skipped. For
                // example, 119,999 ms gives 1 minute.
                int minutes = (int) (stat.getTotalTimeInForeground() / 1000 / 60);
                if (minutes == 0) {
                    continue;
                }
                try {
                    Bitmap tempbitmap = ((BitmapDrawable) pm.getApplicationIcon(stat.getPackageName())).getBitmap();
                    Bitmap bitmap = Bitmap.createScaledBitmap(tempbitmap, size, size, false);
                    BitmapDrawable draw = new BitmapDrawable(getResources(), bitmap);

                    // idx only advances when a bar is added, so bar positions stay consecutive
                    // even when zero-minute entries are skipped.
                    dataSet.add(new BarEntry(idx++,minutes,draw));
                } catch (PackageManager.NameNotFoundException e) {
                    // the app is no longer installed: skip it without shifting the next bar
                }
                // The log line also runs for packages whose icon lookup failed. Zero-minute
                // entries never reach it.
                Log.e("TrendActivity", " EventUtils-getUsageList()   stats:" + stat.getPackageName() +  "   TotalTimeInForeground = " + minutes + "分钟");
            }
        }

        return dataSet;
    }

    public final SpannableString toGrayText(String text) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#555555")), 0, ss.length(), 0);
        return ss;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen instead of navigating elsewhere.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
