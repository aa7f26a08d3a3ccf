/*
 * Hosts the trend screen: a pie of per-item totals for one day, a line chart driven by
 * ChartLoader, and a TimeDistributionView of one day's usage records. onCreate sets up the layout
 * and charts and loads today's window for both the pie and the distribution. Each load reads the
 * database on a new thread and posts its result back with runOnUiThread. The activity holds the
 * shared state: pie totals written by PieDataLoader, dayOffset moved by both popup menus,
 * showPercent from preferences, distributionStart for dropping stale results, and categoryId from
 * the intent.
 */
package com.zenrefen.tomatotimetracker.ui.trendactivity;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.ui.analyzefragment.NotificationsFragment;

import d7.BaseActivity;

import d8.UsageSegment;

import e7.UsageRecord;

import i8.AppPrefs;
import i8.WindowInsetsHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import l7.LeftAxisFormatter;
import l7.TrendMarkerView;

import n4.j_2;

import w4.i_2;

public class TrendActivity extends BaseActivity {

    /**
     * Seven colors shared by the pie slices and TimeDistributionView, which cycles through them by
     * index modulo the list size.
     */
    public static final ArrayList<Integer> COLORS;
    static {
        COLORS = new ArrayList<>();
        COLORS.add(Color.parseColor("#8CEAFF"));
        COLORS.add(Color.parseColor("#7FCB66"));
        COLORS.add(Color.parseColor("#D5FD8F"));
        COLORS.add(Color.parseColor("#E69149"));
        COLORS.add(Color.parseColor("#F7E474"));
        COLORS.add(Color.parseColor("#EAFDF8"));
        COLORS.add(Color.parseColor("#5E83EE"));
    }
    /**
     * Sum of the slice durations in milliseconds for the current pie window, including the 10 ms
     * given to zero-length items.
     */
    public long totalDuration;
    public final HashMap<Integer, NotificationsFragment.AppUsage> usageByApp = new HashMap<>();
    public final ArrayList<NotificationsFragment.AppUsage> usageList = new ArrayList<>();
    public boolean showPercent = false;
    /**
     * Day origin for the line chart's x values; it must be set before DateAxisFormatter runs,
     * since unboxing a null Long throws.
     */
    public Long dayStartMillis;
    public TimeDistributionView timeDistributionView;
    /**
     * Days back from today shown by the pie and the distribution; 0 means today, and the menus
     * only decrement it while it is above 0.
     */
    public short dayOffset = 0;
    /**
     * The start of the day the time distribution was last asked to load.
     */
    public long distributionStart;
    /**
     * -1 means no category filter; onCreate reads it from the "cid" intent extra.
     */
    public int categoryId = -1;

    public TrendActivity() {
        System.currentTimeMillis();
        System.currentTimeMillis();
        new DecimalFormat("##");
    }

    /**
     * Colors the whole text with a single foreground span.
     */
    public static SpannableString styledText(TrendActivity activity, String text) {
        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#555555"));
        ss.setSpan(foregroundColorSpan,0, ss.length(), 0);
        return ss;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowInsetsHelper windowInsetsHelper = new WindowInsetsHelper(this);
        windowInsetsHelper.enabled = true;
        windowInsetsHelper.setContentLayout(R.layout.activity_trend);
        WindowInsetsHelper.Insets insets = windowInsetsHelper.apply();
        View layoutMain = findViewById(R.id.layout_main);
        // Top padding is the status bar height only when the insets report that it is needed;
        // bottom padding is set to 0.
        layoutMain.setPadding(layoutMain.getPaddingLeft(), insets.needTopPadding ? WindowInsetsHelper.getStatusBarHeight(this) : 0,
                layoutMain.getPaddingRight(), 0);

        categoryId = getIntent().getIntExtra("cid", -1);

        setToolbar(findViewById(R.id.toolbar));
        getActionBarCompat().m(true);

        // Both the pie and the distribution start on today's window, matching dayOffset 0.
        long startMillis = f3.CountAnimListener.startOfDay(System.currentTimeMillis());
        long endMillis = f3.CountAnimListener.endOfDay(System.currentTimeMillis());

        loadPieChart(startMillis, endMillis);

        LineChart chartLine = findViewById(R.id.chart_line);
        chartLine.getLegend().a = false;
        chartLine.getDescription().a = false;

        LeftAxisFormatter leftAxisFormatter = new LeftAxisFormatter();
        n4.a_2 rightAxis = chartLine.getAxisRight();
        rightAxis.s = false;
        rightAxis.r = false;
        rightAxis.q = false;

        j_2 leftAxis = chartLine.getAxisLeft();
        leftAxis.r = false;
        leftAxis.f();
        leftAxis.g();
        leftAxis.f = leftAxisFormatter;
        leftAxis.e = Color.parseColor("#c3c3c3");
        leftAxis.a(8.0f);
        leftAxis.g = Color.parseColor("#d2d1d2");
        // A dash pattern of 10 on and 10 off.
        leftAxis.t = new DashPathEffect(new float[]{10, 10}, 0);
        leftAxis.r = false;
        leftAxis.h = i_2.c(0.5f); // 0.5dp

        DateAxisFormatter dateAxisFormatter = new DateAxisFormatter();
        n4.i_2 xAxis = chartLine.getXAxis();
        xAxis.E = 2;
        xAxis.g();
        xAxis.f = dateAxisFormatter;
        xAxis.e = Color.parseColor("#797979");
        xAxis.a(8.0f);
        xAxis.r = false;
        xAxis.q = false;

        TrendMarkerView trendMarkerView = new TrendMarkerView(App.context, dateAxisFormatter);
        trendMarkerView.setChartView(chartLine);
        chartLine.setMarker(trendMarkerView);

        // The line chart loads on its own thread; the day menus reload only the pie and the
        // distribution, not this chart.
        Thread threadChartLine = new Thread(new ChartLoader(this, chartLine));
        threadChartLine.start();

        findViewById(R.id.layout_app_use).setVisibility(View.GONE);

        timeDistributionView = findViewById(R.id.time_distribution);
        loadTimeDistribution(startMillis, endMillis);
    }

    public final void loadTimeDistribution(long startMillis, long endMillis) {
        TextView timeDistributionDesc = findViewById(R.id.text_time_distribution_desc);
        ImageView timeDistributionMore = findViewById(R.id.today_time_distribution_more);
        // Views are looked up and the click listener is rebound on every call, so each reload
        // replaces the previous listener.
        timeDistributionMore.setOnClickListener(new TodayMoreClickListener(this, timeDistributionMore, timeDistributionDesc));
        // This is set before the thread starts, so an earlier, slower request finds a different
        // value and drops its data; after two quick steps back, the first day's result is
        // discarded if it arrives after the second request.
        distributionStart = startMillis;

        Thread threadFetchUsageRecords = new Thread(new Runnable() {
            @Override
            public void run() {
                List<UsageRecord> recordsToday;
                // With categoryId -1, every record in the window is read; otherwise only records
                // of that category are read.
                if (categoryId == -1) {
                    recordsToday = AppDatabase.getInstance(App.context).usageRecordDao().getRecordsBetween(startMillis, endMillis);
                } else {
                    recordsToday = AppDatabase.getInstance(App.context).usageRecordDao().getRecordsOfCategoryBetween(categoryId, startMillis, endMillis);
                }
                final ArrayList<UsageSegment> data = new ArrayList<>();
                for (UsageRecord record : recordsToday) {
                    // Duration runs from countStartTime to endTime, while the grey span runs from
                    // startTime; the colored part is drawn that long from startTime.
                    data.add(new UsageSegment(record.itemId, record.name, record.startTime, record.endTime, record.endTime - record.countStartTime));
                }
                runOnUiThread(() -> {
                    // A slower load of a day no longer shown must not overwrite the newer one.
                    if (startMillis == distributionStart) timeDistributionView.setData(data);
                });
            }
        });
        threadFetchUsageRecords.start();
    }

    public final void loadPieChart(long startMillis, long endMillis) {
        final PieChart chartPercent = findViewById(R.id.chart_percent);
        TextView textDay = findViewById(R.id.text_day);
        ImageView imagePieMore = findViewById(R.id.image_pie_more);
        imagePieMore.setOnClickListener(new PieMoreClickListener(this, imagePieMore, chartPercent, textDay));
        // The saved mode is reapplied on every reload, and false is used when nothing is stored.
        showPercent = AppPrefs.preferences.getBoolean("show_pie_percent", false);
        chartPercent.setUsePercentValues(showPercent);
        chartPercent.setEntryLabelTextSize(11);
        DecimalFormat df = new DecimalFormat("###0");
        chartPercent.setOnChartValueSelectedListener(new t4.d_2() {
        });

        // Each call starts a new loader thread for this window; PieDataLoader posts its own chart
        // update back.
        Thread threadPie = new Thread(new PieDataLoader(this, startMillis, endMillis, chartPercent));
        threadPie.start();
    }

    /**
     * Turns a line chart x value into an MM.dd date label.
     */
    public final class DateAxisFormatter extends p4.e_2 {
        /**
         * Only whole days of the value are added to dayStartMillis; 2.7 becomes dayStartMillis
         * plus 172,800,000 ms, so fractional x values share their day's label.
         */
        @Override
        public final String b(float value) {
            // the x value counts days from dayStartMillis
            long millis = (long) (Math.floor(value) * 24 * 60 * 60 * 1000.0 + dayStartMillis);
            // The SimpleDateFormat is created once in the shared monthDayFormat field with the
            // default time zone and reused for later labels.
            if (f3.CountAnimListener.monthDayFormat == null) {
                f3.CountAnimListener.monthDayFormat = new SimpleDateFormat("MM.dd");
                f3.CountAnimListener.monthDayFormat.setTimeZone(TimeZone.getDefault());
            }
            return f3.CountAnimListener.monthDayFormat.format(millis);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
