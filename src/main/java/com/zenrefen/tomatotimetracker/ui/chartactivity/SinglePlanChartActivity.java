/*
 * Charts daily hours for one plan, passed in the intent as a serialized Plan. A worker thread
 * loads that plan's records, keeps the completed ones in start order, and builds one bar entry per
 * calendar day from the first record's day to the last one's, summing milliseconds into totalTime.
 * The UI thread then hides the loading view and shows a line chart. The buttons swap between line
 * and bar charts of the same entries, always with type 0.
 */
package com.zenrefen.tomatotimetracker.ui.chartactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.base.ThemedActivity;
import app.database.plan.CompletePlan;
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
import com.zenrefen.tomatotimetracker.database.Plan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SinglePlanChartActivity extends ThemedActivity implements View.OnClickListener {
    public MaterialButton buttonOne;
    public MaterialButton buttonTwo;
    public LinearLayout loadingLayout;

    /**
     * Midnight of the first record's day; it stays 0 when there are no records.
     */
    public Long startDay=0L;
    public ArrayList<Entry> dailyItems = new ArrayList<Entry>();
    public ArrayList<BarEntry> entries = new ArrayList<>();
    /**
     * Total milliseconds over all days, passed to the chart fragments alongside the hour entries.
     */
    public long totalTime=0;
    public Plan plan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_plan_chart);

        buttonOne = this.findViewById(R.id.button_one);
        buttonTwo = this.findViewById(R.id.button_two);
        loadingLayout = this.findViewById(R.id.layout_loading);

        buttonOne.setOnClickListener(SinglePlanChartActivity.this);
        buttonTwo.setOnClickListener(SinglePlanChartActivity.this);

        Intent intent = getIntent();

        // The plan must be present, because the loader and the chart titles dereference it.
        plan = (Plan)intent.getSerializableExtra("plan");


        new Thread(new Runnable() {
            @Override
            public void run() {
                RecordDao dao = AppDatabase.getDatabase(App.context).getRecordDao();
                List<CompletePlan> res = dao.getCompletePlansByPid(plan.getPid());
                //只统计已完成的记录，按开始时间排序
                res.removeIf(item -> item.completeTime == 0);
                Collections.sort(res, (a, b) -> Long.compare(a.startTime, b.startTime));

                if(res.size()==0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            // Unlike the trend screen, an empty result also shows a toast; no
                            // chart is added.
                            ToastUtil.show("没有数据可供展示");
                        }
                    });
                }
                else {
                    CompletePlan first = res.get(0);
                    CompletePlan last = res.get(res.size()-1);

                    startDay = DateUtil.startOfDay(first.startTime);

                    // The range ends on the day the last record started, not on the day it
                    // completed.
                    long endDay = DateUtil.endOfDay(last.startTime);
                    // Days between plus one: records starting on day 1 and day 3 give 3 buckets,
                    // and the middle one holds 0 hours.
                    int dayNum = (int)((endDay - startDay)/1000/60/60/24) + 1;

                    for(int i=0; i<dayNum; i++) {
                        Long day = startDay + i * 24L * 60L * 60L * 1000L;
                        int timeMs = 0;
                        //计算每天的花费时间
                        for(CompletePlan item:res) {
                            // Each record is counted in the day its startTime falls on, with its
                            // full duration.
                            if(day.equals(DateUtil.startOfDay(item.startTime))) {
                                timeMs += item.completeTime - item.beginTime;
                            }
                        }

                        // i is the day offset from startDay, so x values run from 0 to dayNum-1,
                        // with a bar for every day including empty ones; 3,600,000 ms maps to 1.0.
                        BarEntry entity = new BarEntry(i, (float)timeMs*1.0f/1000/60/60);
                        dailyItems.add(entity);
                        entries.add(entity);
                        totalTime+=timeMs;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);

                            //默认加载日统计
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            // Type is fixed at 0, the daily grouping code the trend screen also
                            // uses.
                            fragmentTransaction.replace(R.id.layout_fragment, LineChartFragment.newInstance(dailyItems, totalTime, plan.getName(), startDay, 0));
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
        // Both charts are titled with the plan's name and receive type 0.
        switch (v.getId()) {
            case R.id.button_one:
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.layout_fragment, LineChartFragment.newInstance(dailyItems, totalTime, plan.getName(), startDay, 0));
                fragmentTransaction.commit();
                break;
            case R.id.button_two:
                FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.layout_fragment, BarChartFragment.newInstance(entries, totalTime, plan.getName(), startDay, 0));
                fragmentTransaction1.commit();
                break;
        }
    }
}
