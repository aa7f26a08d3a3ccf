/*
 * Shows how long apps were in the foreground on one day, with arrows that move the day back or
 * forward and a loading bar while the query runs. queryUsage hides the list and checks usage
 * access. It then either starts QueryUsageRunnable on a new thread or asks for access, and that
 * runnable fills the adapter on the UI thread. startTime and endTime are the shared day bounds:
 * the arrows shift them, the query reads them and updateDateText labels them.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.utils.AppUsageUtil;

import java.text.SimpleDateFormat;

import app.base.BaseActivity;
import time.DateUtil;
import toast.ToastUtil;
import util.StatusBarHelper;

public class DayUseAppTimeActivity extends BaseActivity {

    /**
     * Both fields start at today's bounds, but onCreate replaces them with the intent's startTime
     * and endTime extras, which are 0 when absent.
     */
    public long startTime = DateUtil.startOfDay(System.currentTimeMillis());
    public long endTime = DateUtil.endOfDay(System.currentTimeMillis());

    public View rightView;
    public TextView text_time;           //日期文本组件
    public SimpleDateFormat sdf;
    public RecyclerView recycler_view;
    public DayUseAppAdapter dayUseAppAdapter;

    public ProgressBar loading_progress_bar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //设置透明状态栏
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.transparentStatusBar = true;
        statusBarHelper.setContentLayout(R.layout.activity_day_use_app_time);
        StatusBarHelper.Result statusBarConfig = statusBarHelper.apply();
        View layoutMain = findViewById(R.id.layout_main);
        // The top padding equals the status bar height only when the bar was made transparent, so
        // the content starts below the bar.
        layoutMain.setPadding(layoutMain.getPaddingLeft(), statusBarConfig.isTransparent ? StatusBarHelper.getStatusBarHeight(this):0, layoutMain.getPaddingRight(), 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);            //设置返回键可用

        sdf = new SimpleDateFormat(getString(R.string.date_format_01));
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);

        findViewById(R.id.view_left).setOnClickListener(v -> {
            // Both bounds shift by 86,400,000 ms, one day, so the window keeps its length.
            startTime -= 24 * 60 * 60 * 1000L;
            endTime -= 24 * 60 * 60 * 1000L;

            //查询数据
            queryUsage(startTime, endTime);

            updateDateText();
        });

        rightView = findViewById(R.id.view_right);
        rightView.setOnClickListener(v -> {
            startTime += 24 * 60 * 60 * 1000L;
            endTime += 24 * 60 * 60 * 1000L;

            //查询数据
            queryUsage(startTime, endTime);

            updateDateText();
        });

        text_time = findViewById(R.id.text_time);

        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        dayUseAppAdapter = new DayUseAppAdapter();
        recycler_view.setAdapter(dayUseAppAdapter);

        loading_progress_bar = findViewById(R.id.loading_progress_bar);

        queryUsage(startTime, endTime);

        updateDateText();
    }

    public final void queryUsage(long startTime, long endTime){
        // Usage stats need API 21 (LOLLIPOP); older versions only get a toast.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            recycler_view.setVisibility(View.INVISIBLE);
            loading_progress_bar.setVisibility(View.VISIBLE);

            AppUsageUtil appUsageUtil = new AppUsageUtil(this);

            if(appUsageUtil.hasPermission()){
                // The query runs off the main thread, and its results come back to the views
                // through runOnUiThread.
                new Thread(new QueryUsageRunnable(this, startTime, endTime)).start();
            }else {
                appUsageUtil.requestPermission();
            }
        }else {
            ToastUtil.show("您的手机版本低于5.0，无法使用此功能");
        }
    }

    /**
     * Back from the usage-access screen that queryUsage opened: the query runs again once access
     * is granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (new AppUsageUtil(this).hasPermission()) queryUsage(startTime, endTime);
    }

    public final void updateDateText(){
        // Today is detected by an exact match with today's start, so the label and the arrow lock
        // need startTime to come from DateUtil.startOfDay.
        if(startTime== DateUtil.startOfDay(System.currentTimeMillis())){
            text_time.setText("今天");
            DrawableCompat.setTint(rightView.getBackground(), Color.parseColor("#dddddd"));
            // On today the right arrow is greyed and disabled, so the day cannot move past today.
            rightView.setEnabled(false);
        }else {
            text_time.setText(sdf.format(startTime));
            DrawableCompat.setTint(rightView.getBackground(), Color.parseColor("#000000"));
            rightView.setEnabled(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity.
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
