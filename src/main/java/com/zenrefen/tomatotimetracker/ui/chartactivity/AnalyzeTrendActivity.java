/*
 * Charts the hours spent on completed plans between two times taken from the launching intent,
 * grouped by day, month or year according to the type extra. A worker thread queries the records,
 * builds one bar entry of hours per period and sums the total. On the UI thread it then hides the
 * loading view and shows a line chart. The two buttons swap between line and bar charts built from
 * the same entries, total, label, start day and type, once loading has finished.
 */
package com.zenrefen.tomatotimetracker.ui.chartactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.base.ThemedActivity;
import app.database.plan.CompletePlanDetail;
import app.database.plan.RecordDao;
import app.stats.fragment.BarChartFragment;
import app.stats.fragment.LineChartFragment;

import androidx.fragment.app.FragmentTransaction;

import time.DateUtil;
import toast.ToastUtil;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import com.google.android.material.button.MaterialButton;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;

//按天 周 月统计
public class AnalyzeTrendActivity extends ThemedActivity implements View.OnClickListener {
    public MaterialButton buttonOne;
    public MaterialButton buttonTwo;
    public LinearLayout loadingLayout;

    /**
     * Midnight of the first day in the range, set by the loader and passed to the chart fragments
     * with the entries.
     */
    public Long startDay = 0L;
    public ArrayList<Entry> dailyItems = new ArrayList<Entry>();
    public ArrayList<BarEntry> entries = new ArrayList<>();
    /**
     * Milliseconds summed over all buckets; the fragments receive the total in milliseconds while
     * the entries hold hours.
     */
    public long totalTime;
    //0 日；1 月；2 年
    public int type;

    /**
     * Chart title from the intent; getStringExtra yields null when the extra is missing.
     */
    public String label;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_plan_chart);

        buttonOne = this.findViewById(R.id.button_one);
        buttonTwo = this.findViewById(R.id.button_two);

        loadingLayout = this.findViewById(R.id.layout_loading);

        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);

        Intent intent = getIntent();
        // Missing extras default to 0, which means daily grouping and a range starting at the
        // epoch.
        type = intent.getIntExtra("type", 0);
        long startTime = intent.getLongExtra("start_time", 0);
        long endTime = intent.getLongExtra("end_time", 0);
        label = intent.getStringExtra("label");


        new Thread(new Runnable() {
            @Override
            public void run() {
                RecordDao dao = AppDatabase.getDatabase(App.context).getRecordDao();
                List<CompletePlanDetail> res = dao.getCompletedPlanDetails(startTime, endTime);

                // With no records only the loading view is hidden. No fragment is added and the
                // lists stay empty, so the buttons will later show empty charts.
                if (res.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    //以每天为单位
                    if (type == 0) {
                        startDay = DateUtil.startOfDay(startTime);
                        long endDay = DateUtil.endOfDay(endTime);
                        // Whole days between the two bounds, plus one so both end days count: from
                        // midnight of day 1 to any time on day 3 truncates to 2, giving 3 buckets.
                        int dayNum = (int)((endDay - startDay)/1000/60/60/24) + 1;
                        for (int i = 0; i < dayNum; i++) {
                            // 24L keeps the product in long; with int factors, i times 86,400,000
                            // would overflow from i = 25 on.
                            Long day = startDay + i * 24L * 60L * 60L * 1000L;
                            long timeMs = 0;
                            //计算每天的花费时间
                            for (CompletePlanDetail item : res) {
                                // A record lands in the day its startTime falls on, and its whole
                                // duration counts there even if it ran past midnight.
                                if (!day.equals(DateUtil.startOfDay(item.startTime))) {
                                    continue;
                                }
                                timeMs += (item.completeTime - item.beginTime);
                            }

                            // Milliseconds to hours: 5,400,000 ms gives 1.5.
                            BarEntry entity = new BarEntry(i, (float) timeMs*1.0f / 1000 / 60 / 60);
                            dailyItems.add(entity);
                            // The same BarEntry object goes into both lists, so the line and bar charts
                            // show identical values.
                            entries.add(entity);
                            totalTime += timeMs;
                        }
                    }
                    else if(type==1) {
                        startDay = DateUtil.startOfDay(startTime);
                        long endDay = DateUtil.endOfDay(endTime);
                        int dayNum = (int)((endDay - startDay)/1000/60/60/24) + 1;
                        // The loop walks every day in the range but aims for one bar per month.
                        // lastRecordedMonth tracks the month whose records were last summed, and
                        // lastAddedDay tracks the day that last produced a bar.
                        Long lastAddedDay = 0L;
                        Long lastRecordedMonth = 0L;
                        Long day;
                        long timeMs=0;
                        int index = 0;
                        int i = 0;
                        for (i = 0; i < dayNum; i++) {
                            day = startDay + i * 24L * 60L * 60L * 1000L;
                            //相同月份只加一次
                            if(lastRecordedMonth.equals(DateUtil.startOfMonth(day))) continue;
                            timeMs=0;
                            for (CompletePlanDetail item : res) {
                                Long month = DateUtil.startOfMonth(day);
                                if (!month.equals(DateUtil.startOfMonth(item.startTime))) {
                                    continue;
                                }
                                timeMs += (item.completeTime - item.beginTime);
                                lastRecordedMonth = month;
                            }
                            //该月份尚未添加
                            if(DateUtil.startOfMonth(day) != DateUtil.startOfMonth(lastAddedDay)) {
                                BarEntry entry = new BarEntry(index++, (float) timeMs*1.0f / 1000 / 60 / 60);
                                dailyItems.add(entry);
                                entries.add(entry);
                                totalTime += timeMs;
                                lastAddedDay = day;
                            }

                        }
                    }
                    else if(type==2) {
                        startDay = DateUtil.startOfDay(startTime);
                        long endDay = DateUtil.endOfDay(endTime);
                        int dayNum = (int)((endDay - startDay)/1000/60/60/24) + 1;
                        int index = 0;
                        for (int i = 0; i < dayNum; i++) {
                            Long day = startDay + i * 24L * 60L * 60L * 1000L;
                            Long year = DateUtil.startOfYear(day);
                            //每年只加一次
                            if (i > 0 && year.equals(DateUtil.startOfYear(day - 24L * 60L * 60L * 1000L))) continue;
                            long timeMs = 0;
                            for (CompletePlanDetail item : res) {
                                // A record counts toward the year its startTime falls in.
                                if (!year.equals(DateUtil.startOfYear(item.startTime)))
                                    continue;
                                timeMs += (item.completeTime - item.beginTime);
                            }

                            BarEntry entry = new BarEntry(index++, (float) timeMs*1.0f / 1000 / 60 / 60);
                            dailyItems.add(entry);
                            entries.add(entry);
                            totalTime += timeMs;

                        }
                    }

                    // Fragment transactions are done on the main thread, so the first chart is
                    // added here, after all the lists are filled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);

                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.layout_fragment,
                                    LineChartFragment.newInstance(dailyItems, totalTime, label, startDay, type));
                            fragmentTransaction.commit();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The loader fills the lists until it hides the loading view.
        if (loadingLayout.getVisibility() != View.GONE) return;
        // Each click builds a fresh fragment from the same lists: button_one shows the line chart
        // and button_two the bar chart over identical values.
        switch (v.getId()) {
            case R.id.button_one:
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.layout_fragment,
                        LineChartFragment.newInstance(dailyItems, totalTime, label, startDay, type));
                fragmentTransaction.commit();
                break;
            case R.id.button_two:
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.layout_fragment,
                        BarChartFragment.newInstance(entries, totalTime, label, startDay, type));
                fragmentTransaction1.commit();
                break;
        }
    }
}
