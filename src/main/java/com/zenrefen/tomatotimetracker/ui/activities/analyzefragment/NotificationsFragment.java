/*
 * Shows recorded durations as a bar chart for one period (day, week, month, year or all time),
 * with an optional classification filter. The period toggle and the back/forward arrows both
 * rewrite rangeStart and rangeEnd, refresh the date label, and call reloadData. reloadData clears
 * entryCache and hands the range to a RecordLoader on a new thread. A TabIndicator added to the
 * activity's toolbar switches classificationFilter between two values and reloads the same range.
 * The chart's x-axis labels come from DateAxisFormatter, which reads the entries list whenever it
 * formats, so labels follow whatever entries holds when the chart renders.
 */
package com.zenrefen.tomatotimetracker.ui.activities.analyzefragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.zenrefen.tomatotimetracker.AppData;
import com.zenrefen.tomatotimetracker.BaseFragment;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.Classification;
import com.zenrefen.tomatotimetracker.ui.OptionsDialog;
import com.zenrefen.tomatotimetracker.ui.activities.mainactivity.MainActivity;
import com.zenrefen.tomatotimetracker.ui.activities.mainactivity.MyDrawerLayout;

import analyze.AnalyzeViewModel;
import analyze.BarMarkerView;
import analyze.DurationAxisFormatter;
import callback.OptionsDialogCallback;
import dateutil.DateUtils;
import prefs.PreferencesHelper;
import toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Its state lives in public fields, which the static helpers updateDateLabel and reloadData read
 * through a fragment argument; periodButtonId, dateOffset, rangeStart and rangeEnd are always
 * changed together by the handlers below.
 */
public class NotificationsFragment extends BaseFragment {

    public static final int NO_VALUE = 0;
    public TextView totalTimeText;

    public long cachedTime;

    /**
     * Emptied by reloadData just before each new loader thread is started.
     */
    public final HashMap<Integer, NotificationsFragment.Entry> entryCache = new HashMap<>();
    /**
     * Read by DateAxisFormatter by x position, so element i supplies the label of the bar at x =
     * i.
     */
    public final ArrayList<NotificationsFragment.Entry> entries = new ArrayList<>();

    public BarChart barChart;

    public AppCompatImageView backButton;
    public AppCompatImageView forwardButton;
    public LinearLayout dateAdjustLayout;
    public MaterialButtonToggleGroup toggleGroup;
    public int periodButtonId = R.id.button_day;   //选择的周期(日、周、月、年、全部)
    /**
     * Number of whole periods between the shown range and the one containing now: 0 is the current
     * day, week, month or year, and -2 with the day period is the day before yesterday. The period
     * toggle resets it to 0, and the arrow handler moves it by one per press.
     */
    public int dateOffset; //距离周期的偏移

    /**
     * 起始时间和结束时间
     */
    public long rangeStart = DateUtils.startOfDay(System.currentTimeMillis()), rangeEnd = DateUtils.endOfDay(System.currentTimeMillis());

    /**
     * -1 表示所有分类
     */
    public int classificationFilter = AppData.ALL_ID;

    /**
     * Writes the label for the current range into fragment.dateText, picking the date pattern
     * resource from periodButtonId; dateText must already be bound by onCreateView. Only the week
     * period shows both ends, joined by the R.string.to text, and it returns early. The all-time
     * period and any unknown id leave the label unchanged. Each call builds new SimpleDateFormat
     * instances, which use the default locale and time zone.
     */
    @SuppressLint("SetTextI18n")
    public static void updateDateLabel(NotificationsFragment fragment) {
        String dateStr = null;
        switch (fragment.periodButtonId) {
            case R.id.button_day -> {
                dateStr = new SimpleDateFormat(fragment.getString(R.string.date_format_01)).format(fragment.rangeStart);
            }
            case R.id.button_week -> {
                String dateStr1 = new SimpleDateFormat(fragment.getString(R.string.date_format_01)).format(fragment.rangeStart);
                String dateStr2 = new SimpleDateFormat(fragment.getString(R.string.date_format_02)).format(fragment.rangeEnd);
                fragment.dateText.setText(dateStr1 + fragment.getString(R.string.to) + dateStr2);
                return;
            }
            case R.id.button_month -> {
                dateStr = new SimpleDateFormat(fragment.getString(R.string.date_format_03)).format(fragment.rangeStart);
            }
            case R.id.button_year -> {
                dateStr = new SimpleDateFormat(fragment.getString(R.string.date_format_04)).format(fragment.rangeStart);
            }
            default -> {
                return;
            }
        }
        fragment.dateText.setText(dateStr);
    }

    public TextView dateText;

    /**
     * One chart bar: a fixed label and a mutable duration.
     */
    public static final class Entry {
        public final String name;
        public long duration;

        public Entry(String name, long duration) {
            this.name = name;
            this.duration = duration;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置ActionBar
        setHasOptionsMenu(true);

        //锁定侧边栏
        MyDrawerLayout drawerLayout = ((MainActivity) getActivity()).drawerLayout;
        // Keeps the host's drawer locked closed while this screen is shown; the cast above assumes
        // the host activity is a MainActivity and throws ClassCastException otherwise.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        //初始化Tab
        if (classificationFilter != -1) {
            // The stored flag picks the starting tab: true maps to tab 1 with filter
            // AppData.ALL_ID, false to tab 0 with filter -1. The choose listener below writes the
            // same pair back, so the choice carries over to the next time this screen is created.
            boolean checkClassification = PreferencesHelper.prefs.getBoolean("default_check_classification", false);
            classificationFilter = checkClassification ? AppData.ALL_ID : -1;
            ViewGroup toolbarContainer = ((MainActivity) getActivity()).toolbarContainer;
            TabIndicator tabView = new TabIndicator(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            layoutParams.gravity = Gravity.CENTER;
            tabView.setLayoutParams(layoutParams);
            // LinkedHashSet keeps insertion order, which becomes the tab order, and drops a
            // repeated name, so two classifications with the same name yield one tab; the fixed
            // first label is always tab 0.
            Set<String> classificationNames = new LinkedHashSet<>();
            classificationNames.add("所有");
            // Only classifications whose id equals AppData.ALL_ID add a name after the fixed first
            // label.
            for (Classification classification : AppData.classifications) {
                if (classification.getCid() == AppData.ALL_ID) {
                    classificationNames.add(classification.getName());
                }
            }
            tabView.setItems(classificationNames);
            // After every layout pass, the tab fixed here from the stored flag is selected again
            // without animation, so the indicator is placed once the children have real left
            // coordinates.
            tabView.setOnPostLayoutListener(new PostLayoutAction(tabView, checkClassification ? 1 : 0));
            // When invoked with a tab index, animates the indicator to that tab and maps tabs 0
            // and 1 to a filter value and stored flag. It then reloads the current range; any
            // other index keeps the existing filter but still reloads. Returning null satisfies
            // the Kotlin Unit return type.
            tabView.setOnChooseListener(index -> {
                tabView.selectTab(index, true);
                if (index == 0) {
                    classificationFilter = -1;
                    PreferencesHelper.prefs.edit().putBoolean("default_check_classification", false).apply();
                } else if (index == 1) {
                    classificationFilter = AppData.ALL_ID;
                    PreferencesHelper.prefs.edit().putBoolean("default_check_classification", true).apply();
                }
                reloadData(this, rangeStart, rangeEnd);
                return null;
            });
            // The tab goes into the activity's toolbar container, outside this fragment's own view
            // hierarchy.
            toolbarContainer.addView(tabView);
        }
    }

    /**
     * Clears entryCache on the calling thread, then starts a RecordLoader on a new thread for the
     * range start..end. Every call starts its own thread; the handlers in this class pass the
     * fragment's current rangeStart and rangeEnd.
     */
    public static void reloadData(NotificationsFragment fragment, long start, long end) {
        fragment.entryCache.clear();
        new Thread(new RecordLoader(fragment, start, end)).start();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        //获取AnalyzeViewModel
        AnalyzeViewModel analyzeViewModel = new ViewModelProvider(this).get(AnalyzeViewModel.class);

        View root = inflater.inflate(R.layout.fragment_notifications, container, false);

        //初始化调整日期的控件
        {
            backButton = root.findViewById(R.id.image_back);
            forwardButton = root.findViewById(R.id.image_forward);
            // Shared by both arrows, which it tells apart by view id. Each press moves dateOffset
            // by one, then rebuilds the range from the current time shifted by dateOffset periods,
            // not from the previous range. The result therefore depends only on today, the period
            // and the offset.
            View.OnClickListener listener = new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    //点了向后,判断是否超出今天
                    if (v.getId() == R.id.image_forward) {
                        // Refuses to move forward once the shown range reaches the present. With
                        // the day period and offset 0, rangeEnd is tonight at 23:59:59.999, which
                        // is after now, so the toast shows and nothing changes.
                        if (rangeEnd >= System.currentTimeMillis()) {
                            ToastUtil.show(getString(R.string.cannot));
                            return;
                        }
                    }

                    switch (periodButtonId) {
                        case R.id.button_day -> {
                            Calendar c = Calendar.getInstance();
                            //设置为默认时区
                            c.setTimeZone(TimeZone.getDefault());
                            //设置c为这天的开始
                            c.set(Calendar.HOUR_OF_DAY, 0);
                            c.set(Calendar.SECOND, 0);
                            c.set(Calendar.MINUTE, 0);
                            c.set(Calendar.MILLISECOND, 0);
                            //更改dateOffset
                            dateOffset = (v.getId() == R.id.image_back) ? dateOffset - 1 : dateOffset + 1;
                            //向c加dateOffset天
                            c.add(Calendar.DATE, dateOffset);
                            //设置c为这个新日的开始
                            rangeStart = c.getTimeInMillis();
                            //c变为结束
                            c.setTimeZone(TimeZone.getDefault());
                            // The same calendar is reused, so the end falls on the shifted day:
                            // offset -1 on a Wednesday gives start Tuesday 00:00:00.000 and end
                            // Tuesday 23:59:59.999.
                            c.set(Calendar.HOUR_OF_DAY, 23);
                            c.set(Calendar.MINUTE, 59);
                            c.set(Calendar.SECOND, 59);
                            c.set(Calendar.MILLISECOND, 999);
                            rangeEnd = c.getTimeInMillis();
                            //更新日期文本
                            updateDateLabel(NotificationsFragment.this);
                        }
                        case R.id.button_week -> {
                            Calendar c = Calendar.getInstance();
                            c.setTimeZone(TimeZone.getDefault());
                            //设定周一为一周开始时间
                            c.setFirstDayOfWeek(Calendar.MONDAY);
                            //设置c为一周开始(周一)
                            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            c.add(Calendar.YEAR, 0);
                            c.add(Calendar.MONTH, 0);
                            c.set(Calendar.HOUR_OF_DAY, 0);
                            c.set(Calendar.SECOND, 0);
                            c.set(Calendar.MINUTE, 0);
                            c.set(Calendar.MILLISECOND, 0);
                            dateOffset = (v.getId() == R.id.image_back) ? dateOffset - 1 : dateOffset + 1;
                            // Shifts the Monday start by whole weeks; offset -1 moves it to the
                            // previous week's Monday.
                            c.add(Calendar.WEEK_OF_YEAR, dateOffset);
                            rangeStart = c.getTimeInMillis();
                            c.setTimeZone(TimeZone.getDefault());
                            c.setFirstDayOfWeek(Calendar.MONDAY);
                            //设置c为一周的结束(周日)
                            c.set(Calendar.DAY_OF_WEEK, 8);
                            c.add(Calendar.YEAR, 0);
                            c.add(Calendar.MONTH, 0);
                            c.set(Calendar.HOUR_OF_DAY, 23);
                            c.set(Calendar.MINUTE, 59);
                            c.set(Calendar.SECOND, 59);
                            c.set(Calendar.MILLISECOND, 999);
                            rangeEnd = c.getTimeInMillis();
                            //更新日期文本
                            updateDateLabel(NotificationsFragment.this);
                        }
                        case R.id.button_month -> {
                            Calendar c = Calendar.getInstance();
                            c.setTimeZone(TimeZone.getDefault());
                            c.add(Calendar.YEAR, 0);
                            c.add(Calendar.MONTH, 0);
                            //设置c为本月开始
                            c.set(Calendar.DATE, 1);
                            c.set(Calendar.HOUR_OF_DAY, 0);
                            c.set(Calendar.SECOND, 0);
                            c.set(Calendar.MINUTE, 0);
                            c.set(Calendar.MILLISECOND, 0);
                            dateOffset = (v.getId() == R.id.image_back) ? dateOffset - 1 : dateOffset + 1;
                            // The day was set to 1 before this shift, so the start always lands on
                            // the first of the target month: offset -1 taken in March gives
                            // February 1 at 00:00.
                            c.add(Calendar.MONTH, dateOffset);
                            rangeStart = c.getTimeInMillis();
                            c.setTimeZone(TimeZone.getDefault());
                            c.add(Calendar.YEAR, 0);
                            c.add(Calendar.MONTH, 0);
                            //设置c为月份结束
                            c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
                            // getActualMaximum above reads the length of the already shifted
                            // month, so February ends on the 28th or the 29th as its year
                            // requires.
                            c.set(Calendar.HOUR_OF_DAY, 23);
                            c.set(Calendar.MINUTE, 59);
                            c.set(Calendar.SECOND, 59);
                            c.set(Calendar.MILLISECOND, 999);
                            rangeEnd = c.getTimeInMillis();
                            //更新日期文本
                            updateDateLabel(NotificationsFragment.this);
                        }
                        case R.id.button_year -> {
                            Calendar c = Calendar.getInstance();
                            c.setTimeZone(TimeZone.getDefault());
                            c.add(Calendar.YEAR, 0);
                            c.add(Calendar.DATE, 0);
                            c.add(Calendar.MONTH, 0);
                            //设置c为年份开始
                            c.set(Calendar.DAY_OF_YEAR, 1);
                            c.set(Calendar.HOUR_OF_DAY, 0);
                            c.set(Calendar.SECOND, 0);
                            c.set(Calendar.MINUTE, 0);
                            c.set(Calendar.MILLISECOND, 0);
                            dateOffset = (v.getId() == R.id.image_back) ? dateOffset - 1 : dateOffset + 1;
                            c.add(Calendar.YEAR, dateOffset);
                            rangeStart = c.getTimeInMillis();
                            c.setTimeZone(TimeZone.getDefault());
                            // The year is read after the shift, then the calendar is cleared and
                            // only YEAR is set, which puts the date at January 1 of that year.
                            int year = c.get(Calendar.YEAR);
                            c.clear();
                            c.set(Calendar.YEAR, year);
                            // The roll below wraps day 1 back to the last day of the same year
                            // without changing YEAR, as add would: for 2024 the end becomes
                            // December 31 (day 366) at 23:59:59.999.
                            c.set(Calendar.HOUR_OF_DAY, 23);
                            c.set(Calendar.MINUTE, 59);
                            c.set(Calendar.SECOND, 59);
                            c.set(Calendar.MILLISECOND, 999);
                            //设置c为年份结束
                            c.roll(Calendar.DAY_OF_YEAR, -1);
                            rangeEnd = c.getTimeInMillis();
                            //更新日期文本
                            updateDateLabel(NotificationsFragment.this);
                        }
                        // Any other period id shifts nothing, but the arrow-state update and
                        // reload below still run.
                        default -> {
                        }
                    }

                    //判断结束时间是否已到今天,是的话向后的箭头就变灰
                    if (rangeEnd >= System.currentTimeMillis()) {
                        // Graying only swaps the icon; a forward press is still handled and then
                        // refused by the check at the top.
                        forwardButton.setImageResource(R.drawable.ic_chevron_right_black_24dp_gray);
                        // A day range that contains now is labeled with the today string,
                        // replacing what updateDateLabel just wrote.
                        if (periodButtonId == R.id.button_day) {
                            dateText.setText(R.string.today);
                        }
                    } else {
                        forwardButton.setImageResource(R.drawable.ic_chevron_right_black_24dp);
                    }

                    //重新加载数据
                    reloadData(NotificationsFragment.this, rangeStart, rangeEnd);
                }
            };
            backButton.setOnClickListener(listener);
            forwardButton.setOnClickListener(listener);
            // Bound after the listener is built; the listener reads it only when clicked, and by
            // then it is set.
            dateText = root.findViewById(R.id.text_date);
        }

        dateAdjustLayout = root.findViewById(R.id.layout_adjust_date);
        totalTimeText = root.findViewById(R.id.text_time_all_top_show);

        toggleGroup = root.findViewById(R.id.button_group);
        // When a button becomes checked, its id becomes the period and dateOffset returns to 0.
        // The range is reset to the period containing now, the period's index 0–4 is saved through
        // saveDatePeriod, and data reloads. Unchecked events only produce the log line.
        toggleGroup.d.add((checkedId, isChecked) -> {
            Log.e("XXXXX", "onButtonChecked isChecked:" + isChecked);
            if (isChecked) {
                periodButtonId = checkedId;
                dateOffset = 0;

                // Every period except all-time shows the date arrows and hides the total text, and
                // button_all flips both back in its case below. The forward arrow starts gray
                // because each reset range contains now.
                dateAdjustLayout.setVisibility(View.VISIBLE);
                totalTimeText.setVisibility(View.INVISIBLE);
                totalTimeText.setText("");
                forwardButton.setImageResource(R.drawable.ic_chevron_right_black_24dp_gray);

                switch (checkedId) {
                    case R.id.button_day -> {
                        rangeStart = DateUtils.startOfDay(System.currentTimeMillis());
                        rangeEnd = DateUtils.endOfDay(System.currentTimeMillis());
                        dateText.setText(R.string.today);
                        PreferencesHelper.saveDatePeriod(0);
                    }
                    case R.id.button_week -> {
                        // Same Monday-to-week-end construction as the arrow handler, using two
                        // separate calendars taken from now.
                        Calendar start = Calendar.getInstance();
                        start.setTimeZone(TimeZone.getDefault());
                        start.setTimeInMillis(System.currentTimeMillis());
                        start.setFirstDayOfWeek(Calendar.MONDAY);
                        start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        start.add(Calendar.YEAR, 0);
                        start.add(Calendar.MONTH, 0);
                        start.set(Calendar.HOUR_OF_DAY, 0);
                        start.set(Calendar.MINUTE, 0);
                        start.set(Calendar.SECOND, 0);
                        start.set(Calendar.MILLISECOND, 0);
                        rangeStart = start.getTimeInMillis();
                        Calendar end = Calendar.getInstance();
                        end.setTimeZone(TimeZone.getDefault());
                        end.setTimeInMillis(System.currentTimeMillis());
                        end.setFirstDayOfWeek(Calendar.MONDAY);
                        end.set(Calendar.DAY_OF_WEEK, 8);
                        end.add(Calendar.YEAR, 0);
                        end.add(Calendar.MONTH, 0);
                        end.set(Calendar.HOUR_OF_DAY, 23);
                        end.set(Calendar.MINUTE, 59);
                        end.set(Calendar.SECOND, 59);
                        end.set(Calendar.MILLISECOND, 999);
                        rangeEnd = end.getTimeInMillis();
                        updateDateLabel(this);
                        PreferencesHelper.saveDatePeriod(1);
                    }
                    case R.id.button_month -> {
                        rangeStart = DateUtils.startOfMonth(System.currentTimeMillis());
                        rangeEnd = DateUtils.endOfMonth(System.currentTimeMillis());
                        updateDateLabel(this);
                        PreferencesHelper.saveDatePeriod(2);
                    }
                    case R.id.button_year -> {
                        rangeStart = DateUtils.startOfYear(System.currentTimeMillis());
                        rangeEnd = DateUtils.endOfYear(System.currentTimeMillis());
                        updateDateLabel(this);
                        PreferencesHelper.saveDatePeriod(3);
                    }
                    case R.id.button_all -> {
                        // 0 and Long.MAX_VALUE cover every timestamp, and this period has no date
                        // label to update.
                        rangeStart = 0;
                        rangeEnd = Long.MAX_VALUE;

                        dateAdjustLayout.setVisibility(View.INVISIBLE);
                        totalTimeText.setVisibility(View.VISIBLE);
                        PreferencesHelper.saveDatePeriod(4);
                    }
                }
                reloadData(this, rangeStart, rangeEnd);
            }
        });

        barChart = root.findViewById(R.id.bar_chart);
        // enable pinch zoom
        barChart.setPinchZoom(true);
        barChart.getDescription().e = Color.parseColor("#898989");
        barChart.getAxisRight().r = false;
        barChart.getAxisRight().s = false;
        Legend legend = barChart.getLegend();
        legend.a = false;
        DurationAxisFormatter durationAxisFormatter = new DurationAxisFormatter();
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.f();
        leftAxis.g();
        leftAxis.q = false;
        leftAxis.f = durationAxisFormatter;
        // One DateAxisFormatter instance labels the x axis and is also handed to the marker. Being
        // an inner class, it reads this fragment's entries each time it formats a value.
        DateAxisFormatter formatter = new DateAxisFormatter();
        XAxis xLabels = barChart.getXAxis();
        xLabels.E = XAxis.XAxisPosition.BOTTOM;
        xLabels.q = false;
        xLabels.g();
        xLabels.f = formatter;
        MarkerView marker = new BarMarkerView(getContext(), formatter);
        marker.setChartView(barChart);
        barChart.setMarker(marker);

        MaterialButtonToggleGroup toggleGroup = this.toggleGroup;
        // The order matches the saveDatePeriod arguments 0–4 in the toggle listener, so a stored
        // index refers to the same button. A stored value outside 0–4 throws
        // ArrayIndexOutOfBoundsException.
        int[] displays = new int[]{R.id.button_day, R.id.button_week, R.id.button_month,
                R.id.button_year, R.id.button_all};
        int checkedId = displays[PreferencesHelper.prefs.getInt("default_check_classification_date", 0)];
        if (checkedId != toggleGroup.j) {
            MaterialButton materialButton = toggleGroup.findViewById(checkedId);
            // The button is looked up inside the group; if no view there has that id, nothing is
            // checked here.
            if (materialButton != null) {
                materialButton.setChecked(true);
            }
        }

        return root;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.analyze_menu, menu);
    }

    /**
     * Every menu item, whatever its id, opens the options dialog. The item is still passed to the
     * superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        new OptionsDialog(getContext(), new OptionsDialogCallback(6, this)).show();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps an x value to the name of the entry at that index, truncating fractions. With three
     * entries, 1.7 gives entries.get(1).name and 3.0 gives an empty string. Values are expected to
     * be non-negative.
     */
    public final class DateAxisFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            return value < entries.size() ? entries.get((int) value).name : "";
        }
    }

}
