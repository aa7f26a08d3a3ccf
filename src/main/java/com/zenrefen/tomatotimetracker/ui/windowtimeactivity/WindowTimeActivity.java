/*
 * Shows the running timer full screen and relays between the user and UpdateTimeService. onCreate
 * settles the plan id, switching to the plan already running if a timing is in progress, loads
 * that plan and starts the service with it, then applies the plan's company action. The onTick,
 * onPaused, onResumed and onFinished overrides update TimeFrameLayout, and onFinished stops the
 * service and closes the screen. The plan is cached in the plan field and loaded lazily by
 * getPlan.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.tomato.core.ui.WindowBaseActivity;
import app.ui.listener2.ActivityStack;
import app.util.PreferenceStore;
import app.tomato.core.util.lock.LockHelper;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.CompanyCheckPermissionDialog;

import toast.ToastUtil;

public class WindowTimeActivity extends WindowBaseActivity {

    public Plan plan;
    public TimeFrameLayout frameLayout;
    public LockHelper lockHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //状态栏图标和文字为深色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // A running cpid other than -1 means a timing is in progress, so the screen switches to
        // latest_run_plan, saved by the service's onBind, whatever pid was asked for. If the two
        // differ, the launch counts as a shortcut and the shortcut message is parsed as its plan
        // id, 0 when empty.
        if(PreferenceStore.getRunningCpid()!=-1){
            int latestRunPlanWhenInterrupted = PreferenceStore.tomatoPrefs.getInt("latest_run_plan", -1);
            if(latestRunPlanWhenInterrupted!=getIntent().getIntExtra("pid",0)){
                String shortcutMsg = getIntent().getStringExtra("shortcutmsg");
                shortcutPlanId = TextUtils.isEmpty(shortcutMsg) ? 0 : Long.parseLong(shortcutMsg);
                shortcutLaunch = true;
            }
            // Must happen before loadPlan below, which reads this extra.
            getIntent().putExtra("pid",latestRunPlanWhenInterrupted);
        }

        // The service's onBind reads this serializable extra; startService passes no action extra,
        // so onStartCommand changes nothing here.
        serviceIntent.putExtra("plan", loadPlan());
        startService(serviceIntent);

        frameLayout = new TimeFrameLayout(this);
        setContentView(frameLayout);
        lockHelper = LockHelper.getInstance();

        applyCompanyAction();
    }

    /**
     * Runs only when nothing is running, the plan is not paused and its company string is
     * non-empty. The leading field picks the action: 1 launches the app named in fields 2 and 3, 2
     * locks the phone for the minutes in field 2, 3 goes to the home screen, 4 locks for the
     * plan's own length, 5 waits for the service and closes all screens.
     */
    public void applyCompanyAction(){
        if(PreferenceStore.getRunningCpid()==-1&&!TextUtils.isEmpty(getPlan().getCompany())&&!getPlan().isPause()){
            String company = getPlan().getCompany();
            String msg;
            // Any string beginning with 1 takes this branch, while 3, 4 and 5 must match exactly.
            if(company.startsWith("1")){
                String[] split = company.split(",");
                String appName = split[1];
                String packageName = split[2];
                ToastUtil.showMessage("正在启动："+appName);

                Intent packageIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (packageIntent != null) {
                    startActivity(packageIntent);
                    msg = "时间记录软件已在后台计时，记得回来查看哟";
                } else {
                    msg = "启动失败，可能应用已被卸载";
                }
            }else if(company.startsWith("2")){
                CompanyCheckPermissionDialog dialog = new CompanyCheckPermissionDialog(this);
                // Without every permission the dialog is shown and nothing else happens; the lock
                // branches return, so no message toast follows.
                if(!dialog.hasAllPermissions()){
                    dialog.show();
                    return;
                }
                ToastUtil.showMessage("正在锁机");
                PreferenceStore.tomatoPrefs.edit().putLong("lock_phone_start_time",System.currentTimeMillis()).apply();
                long minutes = Long.parseLong(company.split(",")[1]);
                LockPhoneLayout lockPhoneLayout = new LockPhoneLayout(this);
                // Example: "2,30" locks for 30*60*1000 = 1,800,000 ms.
                lockPhoneLayout.startLock(minutes*60*1000);
                return;
            }else if(company.equals("3")){
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                msg = getPlan().getName()+" 已在计时";
            }else if(company.equals("4")){
                CompanyCheckPermissionDialog dialog = new CompanyCheckPermissionDialog(this);
                if(!dialog.hasAllPermissions()){
                    dialog.show();
                    return;
                }
                ToastUtil.showMessage("正在锁机");
                PreferenceStore.tomatoPrefs.edit().putLong("lock_phone_start_time",System.currentTimeMillis()).apply();
                LockPhoneLayout lockPhoneLayout = new LockPhoneLayout(this);
                lockPhoneLayout.startLock(getPlan().getMinutes()*60*1000);
                return;
            }else if(company.equals("5")){
                msg = null;
                waitHandler.sendEmptyMessageDelayed(0,200);
            }else{
                msg = null;
            }

            if(msg!=null){
                ToastUtil.showMessage(msg);
            }
        }
    }

    /**
     * Polls every 200 ms until serviceBound turns true, then announces the plan and finishes every
     * activity on the stack.
     */
    public Handler waitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(serviceBound){
                ToastUtil.showMessage(getPlan().getName()+" 已在计时");
                ActivityStack.INSTANCE.finishAll();
                return true;
            }
            waitHandler.sendEmptyMessageDelayed(0,200);
            return false;
        }
    });

    @Override
    public Plan getPlan() {
        if(plan==null){
            loadPlan();
        }
        return plan;
    }

    /**
     * Queries on a worker thread but joins it, so the calling thread waits for the result; pid
     * defaults to 0 when the extra is absent.
     */
    public Plan loadPlan(){
        int pid = getIntent().getIntExtra("pid",0);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                plan = AppDatabase.getDatabase(WindowTimeActivity.this).getPlanDao().findByPid(pid);
            }
        });
        thread.start();
        try{
            thread.join();
        }catch (InterruptedException e){
            e.printStackTrace();
        };
        return plan;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape switches the frame to calendar style; returning to portrait does not undo
        // it here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            frameLayout.openCalendarStyle();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // While the phone is locked, back is swallowed entirely.
        if(LockPhoneLayout.isLocked){
            return;
        }
        if(frameLayout!=null){
            frameLayout.handleBack();
        }else{
            exitHelper.exit();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Syncs the cached pause flag from wasPaused before onResume reads it to choose the
        // controls.
        boolean paused = wasPaused();
        getPlan().setPause(paused);
        // Posted so it runs after the current lifecycle step; calendar style gets portrait forced
        // and released to the sensor 1200 ms later.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (frameLayout != null) {
                    boolean isCalendarStyle = frameLayout.isCalendarStyleEnabled();
                    if(isCalendarStyle){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        lockOrientationDelayed(1200);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keep this mapping the same as in onPaused and onResumed: a true pause flag calls
        // showPausedControls.
        if(getPlan().isPause()){
            frameLayout.showPausedControls();
        }else{
            frameLayout.showRunningControls();
        }
    }

    public void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Called from the service's ticker thread, so the update is moved to the UI thread. With no
     * frame yet and a lock-machine plan, the lock view is adopted and updated from the next tick
     * on.
     */
    @Override
    public void onTick(boolean countUp,long time) {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (frameLayout != null) {
                    frameLayout.updateTime(countUp,time);
                } else if(getPlan().isLockMachine()&&lockHelper!=null){
                    frameLayout = (TimeFrameLayout) lockHelper.view;
                }
            }
        });
    }

    @Override
    public void onPaused() {
        getPlan().setPause(true);
        frameLayout.showPausedControls();
    }

    @Override
    public void onResumed() {
        getPlan().setPause(false);
        frameLayout.showRunningControls();
    }

    /**
     * Can arrive from the service's ticker thread when a countdown ends, so the work runs on the
     * UI thread; the lock is released before the service is stopped and the screen closes.
     */
    @Override
    public void onFinished(String reason) {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                ToastUtil.showMessage(reason);
                if(getPlan().isLockMachine()){
                    LockHelper.getInstance().unlock();
                }
                stopService(serviceIntent);
                finish();
            }
        });
    }

    /**
     * Forces portrait now and hands rotation back to the sensor after delayMillis.
     */
    public void lockOrientationDelayed(int delayMillis) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, delayMillis);
    }

}
