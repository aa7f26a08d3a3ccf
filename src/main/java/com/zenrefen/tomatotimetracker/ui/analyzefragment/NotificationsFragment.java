/*
 * Shows how much time was spent on each plan in a chosen period as a bar chart. A toggle group
 * picks day, week, month, year or all time and resets the view to the current period. The back and
 * forward arrows shift it by whole periods through periodOffset, recomputing startTime, endTime
 * and the date label. Every change ends in loadEntries, which queries completed plan records on a
 * worker thread. Back on the UI thread it sums durations per plan id into entryMap and entryList
 * and redraws the chart, whose axis and marker formatter read entryList by bar index.
 */
package com.zenrefen.tomatotimetracker.ui.analyzefragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.lifecycle.ViewModelProvider;

import time.DateUtil;
import toast.ToastUtil;

import app.database.plan.CompletePlanDetail;
import app.database.plan.RecordDao;
import app.stats.chart.CustomMarkerView;
import app.stats.chart.NotificationsViewModel;
import app.stats.chart.UnitValueFormatter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.TrendActivity;
import com.zenrefen.tomatotimetracker.database.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class NotificationsFragment extends Fragment {

    public TextView dateText;

    /**
     * Inclusive millisecond bounds of the shown period. They start as today to match the initial
     * day selection and the first load in onCreateView.
     */
    public long startTime = DateUtil.startOfDay(System.currentTimeMillis());
    public long endTime = DateUtil.endOfDay(System.currentTimeMillis());
    public int periodOffset;//左右切换时相对当前周期的偏移量

    /**
     * View id of the checked period button. The arrow handler and updateDateText switch on it, so
     * each period id needs a case in both.
     */
    public int selectedPeriod = R.id.button_day;
    public LinearLayout adjustDateLayout;
    public AppCompatImageView backButton,forwardButton;
    public MaterialButtonToggleGroup toggleGroup;
    public BarChart barChart;

    /**
     * Scratch state rebuilt by every load. entryMap sums durations by plan id, and entryList holds
     * the same LabelValue objects in bar order, so index i names bar i.
     */
    public HashMap<Integer, LabelValue> entryMap = new HashMap<>();
    public ArrayList<LabelValue> entryList = new ArrayList<>();
    public long totalDuration;//[毫秒]
    public int loadCount;//loadEntries calls so far


    /**
     * Turns a bar's x position into its plan name by indexing entryList. Positions at or past the
     * end of the list get an empty label, so axis ticks beyond the last bar stay blank.
     */
    public class AxisLabelFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            if(value < entryList.size()){
                return entryList.get((int)value).label;
            }else{
                return "";
            }
        }

    }

    public static class AppUsage {
        public String appName;
        public long duration;
        public AppUsage(String appName, long duration){
            this.appName = appName;
            this.duration = duration;
        }
    }

    /**
     * A plan name with its summed duration in milliseconds. loadEntries adds to value in place as
     * more records of the same plan arrive.
     */
    public static class LabelValue {
        public String label;
        public long value;
        public LabelValue(String label, long value){
            this.label = label;
            this.value = value;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        NotificationsViewModel notificationsViewModel =
                new ViewModelProvider(this).get(NotificationsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);

        backButton = root.findViewById(R.id.image_back);
        forwardButton = root.findViewById(R.id.image_forward);
        // One listener serves both arrows and tells them apart by view id.
        View.OnClickListener buttonListener = new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // Moving forward is refused while the shown period already reaches the present.
                // The check uses the bounds from before this click, so the offset is left
                // untouched when it fires.
                if(view.getId() == R.id.image_forward){
                    if(endTime >= System.currentTimeMillis()){
                        ToastUtil.show(getString(R.string.cannot));
                        return;
                    }
                }

                Calendar calendar;

                // Each case rebuilds the start of the current period from now and applies the
                // accumulated periodOffset. It then reuses the same calendar for the period's end,
                // so the end always falls in the same period as the start.
                switch (selectedPeriod){
                    case R.id.button_day:
                        calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getDefault());
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        if(view.getId() == R.id.image_back){
                            periodOffset--;
                        }else{
                            periodOffset++;
                        }
                        // Example: with periodOffset at -2, today's midnight moves two days back.
                        // The end below keeps that date and only changes the time to 23:59:59.999.
                        calendar.add(Calendar.DATE, periodOffset);
                        startTime = calendar.getTimeInMillis();
                        calendar.setTimeZone(TimeZone.getDefault());  //设定结束位置，也是最后的时间
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        break;
                    case R.id.button_week:
                        calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getDefault());
                        // Monday is made the first day before moving to Monday, so the week runs
                        // Monday to Sunday.
                        calendar.setFirstDayOfWeek(Calendar.MONDAY);
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        calendar.add(Calendar.YEAR, 0);
                        calendar.add(Calendar.MONTH, 0);  //移动到本月
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        if(view.getId() == R.id.image_back){
                            periodOffset--;
                        }else{
                            periodOffset++;
                        }
                        // Offset in whole weeks from this week's Monday midnight.
                        calendar.add(Calendar.WEEK_OF_YEAR, periodOffset);
                        startTime = calendar.getTimeInMillis();
                        calendar.setTimeZone(TimeZone.getDefault());
                        calendar.setFirstDayOfWeek(Calendar.MONDAY);
                        // Day-of-week value 8 is one past Calendar.SATURDAY. The calendar is left
                        // lenient by default, so the value is accepted rather than rejected.
                        calendar.set(Calendar.DAY_OF_WEEK, 8);  //本周的周日
                        calendar.add(Calendar.YEAR, 0);
                        calendar.add(Calendar.MONTH, 0);
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        break;
                    case R.id.button_month:
                        calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getDefault());  //调用默认时区
                        calendar.add(Calendar.YEAR, 0);
                        calendar.add(Calendar.MONTH, 0);  //移动到本月
                        // Day 1 is set before the month offset is applied, so startTime is always
                        // the first of the target month.
                        calendar.set(Calendar.DATE, 1);  //设置为第一日
                        calendar.set(Calendar.HOUR_OF_DAY, 0); //凌晨0点
                        calendar.set(Calendar.MINUTE, 0);//0分
                        calendar.set(Calendar.SECOND, 0);//0秒
                        calendar.set(Calendar.MILLISECOND, 0);//0毫秒
                        if(view.getId() == R.id.image_back){
                            periodOffset--;
                        }else{
                            periodOffset++;
                        }
                        calendar.add(Calendar.MONTH, periodOffset);
                        startTime = calendar.getTimeInMillis();
                        calendar.setTimeZone(TimeZone.getDefault());
                        calendar.add(Calendar.YEAR, 0);
                        calendar.add(Calendar.MONTH, 0);
                        // getActualMaximum reads the shifted month. For example, an offset of -1
                        // in March lands on February and gives 28 or 29, depending on the year.
                        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        break;
                    case R.id.button_year:
                        calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getDefault());
                        calendar.add(Calendar.YEAR, 0);
                        calendar.add(Calendar.DATE, 0);
                        calendar.add(Calendar.MONTH, 0);
                        // Jumps to the first day of the current year before shifting by whole
                        // years.
                        calendar.set(Calendar.DAY_OF_YEAR, 1);  //设置为第一日
                        calendar.set(Calendar.HOUR_OF_DAY, 0); //凌晨0点
                        calendar.set(Calendar.MINUTE, 0);//0分
                        calendar.set(Calendar.SECOND, 0);//0秒
                        calendar.set(Calendar.MILLISECOND, 0);//0毫秒
                        if(view.getId() == R.id.image_back){
                            periodOffset--;
                        }else{
                            periodOffset++;
                        }
                        calendar.add(Calendar.YEAR, periodOffset);
                        startTime = calendar.getTimeInMillis();
                        calendar.setTimeZone(TimeZone.getDefault());
                        // Only the shifted year is kept. clear() resets every field, leaving the
                        // first day of that year at the time set below.
                        int year = calendar.get(Calendar.YEAR);
                        calendar.clear();  //清除所有的域数值
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        // Rolling DAY_OF_YEAR back by one from day 1 wraps to day 365, or 366 in a
                        // leap year, without changing the year.
                        calendar.roll(Calendar.DAY_OF_YEAR, -1);
                        break;
                    // Any other id, such as the all-time button, leaves calendar null. The bounds
                    // and label then stay as they are, but the data is still reloaded below.
                    default:
                        calendar = null;
                        break;
                }
                if(calendar != null){
                    endTime = calendar.getTimeInMillis();
                    updateDateText(NotificationsFragment.this);
                }
                // The forward arrow is grayed when the new period reaches the present, matching
                // the refusal check at the top. A day period that does is labelled as today
                // instead of by date.
                if(endTime >= System.currentTimeMillis()){
                    forwardButton.setImageResource(R.drawable.ic_chevron_right_black_24dp_gray);
                    if(selectedPeriod == R.id.button_day){
                        dateText.setText(R.string.today);
                    }
                }else{
                    forwardButton.setImageResource(R.drawable.ic_chevron_right_black_24dp);
                }
                loadEntries(startTime, endTime);
            }

        };
        backButton.setOnClickListener(buttonListener);
        forwardButton.setOnClickListener(buttonListener);

        dateText = root.findViewById(R.id.text_date);
        adjustDateLayout = root.findViewById(R.id.layout_adjust_date);
        toggleGroup = root.findViewById(R.id.button_group);
        toggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The listener also fires for the button being unchecked; only the newly checked
                // one drives the update.
                if(isChecked){
                    selectedPeriod = checkedId;
                    // Switching period always returns to the current one. So the offset is reset,
                    // and the forward arrow starts grayed because the current period contains now.
                    periodOffset = 0;
                    adjustDateLayout.setVisibility(View.VISIBLE);
                    forwardButton.setImageResource(R.drawable.ic_chevron_right_black_24dp_gray);
                    switch (checkedId){
                        case R.id.button_day:
                            startTime = DateUtil.startOfDay(System.currentTimeMillis());
                            endTime = DateUtil.endOfDay(System.currentTimeMillis());
                            dateText.setText(R.string.today);
                            break;
                        case R.id.button_week: {
                            //本周周一0点
                            Calendar weekStart = Calendar.getInstance();
                            weekStart.setTimeZone(TimeZone.getDefault());
                            weekStart.setTimeInMillis(System.currentTimeMillis());
                            weekStart.setFirstDayOfWeek(Calendar.MONDAY);
                            weekStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            weekStart.add(Calendar.YEAR, 0);
                            weekStart.add(Calendar.MONTH, 0);
                            weekStart.set(Calendar.HOUR_OF_DAY, 0);
                            weekStart.set(Calendar.MINUTE, 0);
                            weekStart.set(Calendar.SECOND, 0);
                            weekStart.set(Calendar.MILLISECOND, 0);
                            startTime = weekStart.getTimeInMillis();
                            //本周周日最后一毫秒
                            Calendar weekEnd = Calendar.getInstance();
                            weekEnd.setTimeZone(TimeZone.getDefault());
                            weekEnd.setTimeInMillis(System.currentTimeMillis());
                            weekEnd.setFirstDayOfWeek(Calendar.MONDAY);
                            weekEnd.set(Calendar.DAY_OF_WEEK, 8);
                            weekEnd.add(Calendar.YEAR, 0);
                            weekEnd.add(Calendar.MONTH, 0);
                            weekEnd.set(Calendar.HOUR_OF_DAY, 23);
                            weekEnd.set(Calendar.MINUTE, 59);
                            weekEnd.set(Calendar.SECOND, 59);
                            weekEnd.set(Calendar.MILLISECOND, 999);
                            endTime = weekEnd.getTimeInMillis();
                            updateDateText(NotificationsFragment.this);
                            break;
                        }
                        case R.id.button_month:
                            startTime = DateUtil.startOfMonth(System.currentTimeMillis());
                            endTime = DateUtil.endOfMonth(System.currentTimeMillis());
                            updateDateText(NotificationsFragment.this);
                            break;
                        case R.id.button_year:
                            startTime = DateUtil.startOfYear(System.currentTimeMillis());
                            endTime = DateUtil.endOfYear(System.currentTimeMillis());
                            updateDateText(NotificationsFragment.this);
                            break;
                        case R.id.button_all:
                            // All time runs from epoch zero to the largest long, so the query
                            // range holds every record. The arrows are hidden because there is
                            // nothing to step through, and updateDateText is not called for this
                            // case.
                            startTime = 0;//设定很久无限制
                            endTime = Long.MAX_VALUE;//无限制
                            adjustDateLayout.setVisibility(View.INVISIBLE);
                            break;
                    }
                    // Each check triggers a fresh load. A load still running from before is
                    // ignored when it finishes, because loadCount has moved on.
                    loadEntries(startTime, endTime);
                }
            }
        });

        //下面弄图表
        barChart = root.findViewById(R.id.bar_chart);
        barChart.setPinchZoom(true);
        Description description = barChart.getDescription();
        description.setTextColor(Color.parseColor("#898989"));
        // Only the left axis shows values. The legend is off because each bar is named on the x
        // axis instead.
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getLegend().setEnabled(false);
        // Bar heights are hours (see loadEntries), so the left axis labels carry an h unit.
        // Starting at 0 with a step of 1 gives whole-hour ticks.
        UnitValueFormatter unitValueFormatter = new UnitValueFormatter("h");
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);//从0开始
        leftAxis.setGranularity(1f); //一个刻度就是1
        leftAxis.setDrawGridLines(false);
        leftAxis.setValueFormatter(unitValueFormatter);
        //x轴标签
        AxisLabelFormatter axisLabelFormatter = new AxisLabelFormatter();
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴显示在底部
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x ticks on whole indices, one per bar, so AxisLabelFormatter gets
        // values it can index entryList with.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(axisLabelFormatter);
        // The marker gets the same formatter, so a tapped bar can be shown with its plan name.
        CustomMarkerView mv = new CustomMarkerView (getContext(),
                axisLabelFormatter);
        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart

        // The first load is for today, matching the initial field values and the day selection.
        loadEntries(DateUtil.startOfDay(System.currentTimeMillis()),
                DateUtil.endOfDay(System.currentTimeMillis()));

        return root;
    }

    /**
     * Writes the label for the fragment's current period. Day, month and year format only
     * startTime, each with its own resource pattern. A week joins the formatted start and end with
     * the resource text between them. Periods without a case leave the text unchanged.
     */
    public static void updateDateText(NotificationsFragment fragment) {
        SimpleDateFormat sdf;
        switch (fragment.selectedPeriod){
            case R.id.button_day:
                sdf = new SimpleDateFormat(fragment.getString(R.string.date_format_01));
                fragment.dateText.setText(sdf.format(fragment.startTime));
                break;
            case R.id.button_week:
                SimpleDateFormat startFormat = new SimpleDateFormat(fragment.getString(R.string.date_format_01));
                SimpleDateFormat endFormat = new SimpleDateFormat(fragment.getString(R.string.date_format_02));
                String startText = startFormat.format(fragment.startTime);
                String endText = endFormat.format(fragment.endTime);
                fragment.dateText.setText(startText
                        +  fragment.getString(R.string.to) + endText);
                break;
            case R.id.button_month:
                sdf = new SimpleDateFormat(fragment.getString(R.string.date_format_03));
                fragment.dateText.setText(sdf.format(fragment.startTime));
                break;
            case R.id.button_year:
                sdf = new SimpleDateFormat(fragment.getString(R.string.date_format_04));
                fragment.dateText.setText(sdf.format(fragment.startTime));
                break;
        }
    }

    /**
     * Starts an asynchronous reload for the inclusive range from startTime to endTime and returns
     * at once; the chart is redrawn later on the UI thread. Every call shown here comes from the
     * UI thread, which the loadCount comparison relies on.
     */
    public final void loadEntries(final long startTime, final long endTime) {

        // Taken now, while attached: the query may finish after the user has left the screen.
        final FragmentActivity activity = getActivity();
        // Only the latest load may draw; an earlier one that finishes later is dropped.
        final int load = ++loadCount;
        //这个线程主要是读取数据库数据，然后就能计算
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The database query runs on this worker thread, off the UI thread.
                RecordDao recordDao = AppDatabase.getDatabase(activity).getRecordDao();
                List<CompletePlanDetail> entries = recordDao.getCompletedPlanDetails(startTime, endTime);

                // The totals are built on the UI thread, so loads running at once never share them.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a day load (1) is followed by a week load (2). If load 1
                        // finishes second, 1 != 2 and its results are thrown away.
                        if (load != loadCount) return;
                        // Durations are summed per plan id, so several records of one plan become
                        // one bar. Example: two records of 25 minutes each for the same pid give
                        // 3,000,000 ms.
                        entryMap.clear();
                        for(final CompletePlanDetail entry : entries){
                            if(entryMap.containsKey(entry.pid)){
                                LabelValue labelValue = entryMap.get(entry.pid);
                                labelValue.value += entry.completeTime - entry.beginTime;
                            }else{
                                entryMap.put(entry.pid, new
                                        LabelValue(entry.name, entry.completeTime - entry.beginTime));
                            }
                        }

                        // entryList is rebuilt in the map's iteration order, and barIndex follows
                        // that same order. This keeps label i and bar i on the same plan.
                        entryList.clear();
                        final ArrayList<BarEntry> barEntries = new ArrayList<>();
                        int barIndex = 0;
                        totalDuration = 0;
                        for(Map.Entry<Integer, LabelValue> item : entryMap.entrySet()){
                            LabelValue labelValue = item.getValue();
                            entryList.add(labelValue);
                            //值为0时补10毫秒
                            if(labelValue.value == 0){
                                // A plan whose records add up to zero still gets a nonzero bar
                                // value. The added 10 ms also counts toward totalDuration.
                                labelValue.value += 10;
                            }
                            // Milliseconds to hours: 3,000,000 ms / 1000 / 60 / 60 = 0.8333 h,
                            // drawn against the h-unit axis.
                            BarEntry entry = new BarEntry(barIndex++, labelValue.value * 1f / 1000 / 60 / 60);
                            barEntries.add(entry);
                            totalDuration += labelValue.value;
                        }

                        Description description = barChart.getDescription();
                        description.setTextSize(15);
                        // The description shows the total in seconds, formatted by DateUtil. With
                        // no records the total stays 0 and the text is cleared.
                        if(totalDuration != 0){
                            description.setText("" + DateUtil.formatDuration(totalDuration/1000));
                        }else{
                            description.setText("");
                        }
                        BarDataSet set1 = new BarDataSet(barEntries, "Data Set");
                        set1.setColors(ColorTemplate.createColors(ColorTemplate.VORDIPLOM_COLORS));
                        set1.setDrawValues(true);

                        BarData barData = new BarData(set1);
                        barData.setValueTextSize(10f);
                        // A width of 0.9 of the one-unit spacing leaves a small gap between bars.
                        barData.setBarWidth(0.9f);
                        barChart.setData(barData);
                        // setData alone does not redraw; invalidate makes the new data appear.
                        barChart.invalidate();//刷新图表
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.analyze_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the trend screen. Returning false reports the selection as not
        // consumed.
        startActivity(new Intent(getContext(), TrendActivity.class));
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not called and the menu never appears.
        setHasOptionsMenu(true);
    }
}
