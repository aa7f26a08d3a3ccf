/*
 * Runs the on-screen timer for one plan. onCreate picks the plan id from the intent or, when one
 * exists, the newest CompletePlan in the database, then loads the plan on a worker thread and
 * joins it. It puts the plan into serviceIntent, starts the service and builds the
 * TimeFrameLayout. When plan_running_status is -1 or absent, it also performs the action encoded
 * in the plan's company string. Timer ticks are posted to the UI thread, and pause and resume
 * change the plan's flag and the layout together. Static fields keep the launch extras across
 * recreation, and finishedPlanPid remembers the last stopped plan.
 */
package com.zenrefen.tomatotimetracker.ui.activities.windowtimeactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.zenrefen.tomatotimetracker.LockDeviceAdminReceiver;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.CompletePlan;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.BaseTimerActivity;
import com.zenrefen.tomatotimetracker.ui.CompanyCheckPermissionDialog2;
import com.zenrefen.tomatotimetracker.ui.activities.addplanmoreactivity.AddPlanMoreActivity;
import com.zenrefen.tomatotimetracker.ui.activities.mainactivity.MainActivity;

import toast.ToastUtil;

import timer.ActivityStack;
import timer.GoToAccessibilitySettingsListener;
import timer.LoadPlanRunnable;
import timer.OrientationResetRunnable;
import timer.ProgressRunnable;

import helpers.ImmersiveHelper;
import helpers.PreferencesHelper;

import dialoglisteners.IndexedDialogListener;

import floatwindow.FloatWindowManager;

public class WindowTimeActivity extends BaseTimerActivity {

    public TimeFrameLayout frameLayout;
    /**
     * Set from the intent only on a fresh start; kept static because a recreated instance skips
     * reading extras and reuses the previous value.
     */
    public static boolean notifyComeIn;
    public FloatWindowManager floatWindowManager;
    public Thread initThread;
    /**
     * Filled by LoadPlanRunnable; getPlan loads it on demand while it is still null.
     */
    public Plan plan;

    /**
     * When true and the plan is paused, onResume resumes it; static for the same reason as
     * notifyComeIn.
     */
    public static boolean flip;
    /**
     * Plan id to show; onCreate replaces it with the pid of the latest CompletePlan whenever one
     * exists.
     */
    public static int pid;
    /**
     * Pid of the plan last ended by stopWithMessage, or -1 for none; onCreate compares it with pid
     * and resets it once used.
     */
    public static int finishedPlanPid = -1;

    @Override
    public final void stopWithMessage(String message) {
        // Resetting last_lock_plan_id to 0 lets startLock lock again, since it only locks when the
        // plan id differs from this stored value.
        PreferencesHelper.preferences.edit().putLong("last_lock_plan_id", 0).apply();
        // Toast, window flag, service stop and finish are all done on the UI thread, so the
        // caller's thread does not matter.
        this.runOnUiThread(() -> {
            ToastUtil.show(message);
            // 移除悬浮窗
            if (this.getPlan().isLockMachine()) {
                FloatWindowManager manager = FloatWindowManager.getInstance();
                // The removed flag is only set when it was still false, so an already-removed
                // window is logged rather than marked again.
                if (manager.removed) {
                    Log.e("FloatWindowManager", "window can not be dismiss cause it has not been added");
                } else {
                    manager.removed = true;
                }
            }
            stopService(serviceIntent);
            // Recorded before finishing so a later tap on this plan's notification opens
            // MainActivity instead of the timer.
            finishedPlanPid = plan.getPid();
            WindowTimeActivity.this.finish();
        });
    }

    @Override
    public final void onTimeUpdate(long elapsedSeconds, boolean timeIsUp) {
        // The tick is wrapped in ProgressRunnable and posted to the UI thread so it may update
        // views.
        this.runOnUiThread(
                new ProgressRunnable(this, timeIsUp, elapsedSeconds)
        );
    }

    @Override
    public final void pausePlan() {
        // Plan flag and layout are changed together; onResume later reads the same flag to choose
        // which layout state to show.
        this.getPlan().setPause(true);
        frameLayout.showPaused();
    }

    @Override
    public final void resumePlan() {
        this.getPlan().setPause(false);
        frameLayout.showRunning();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 如果非系统重建的则获取传来的参数
        if(savedInstanceState == null || !savedInstanceState.getBoolean("isRestored", false)){
            flip = this.getIntent().getBooleanExtra("flip", false);
            pid = this.getIntent().getIntExtra("pid", 0);
            notifyComeIn = this.getIntent().getBooleanExtra("notify_come_in", false);
            // Defaults to 0 when the launching intent carries no shortcutmsg extra.
            shortcutMessage = this.getIntent().getLongExtra("shortcutmsg", 0);
        }

        // 如果该计划已结束且从通知进入，则返回主界面
        if (finishedPlanPid == pid && notifyComeIn) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            finishedPlanPid = -1;
            return;
        }

        // 获取当前进行中的计划
        initThread = new Thread(() -> {
            AppDatabase db = AppDatabase.getInstance(this);
            CompletePlan completePlan = db.completePlanDao().getLatest();
            if(completePlan != null){
                int currentPid = completePlan.getPid();
                if(currentPid != pid){
                    this.planChanged = true;
                }
                pid = currentPid;
            }
        });
        initThread.start();
        try {
            initThread.join();
        } catch (InterruptedException ignored) {}
        Intent intent = this.serviceIntent;
        Thread loadPlanThread = new Thread(new LoadPlanRunnable(this));
        loadPlanThread.start();
        try{
            // Joined so that plan is read for the service intent only after the loader thread has
            // finished.
            loadPlanThread.join();
        }
        catch (InterruptedException e){
            e.printStackTrace();
        }
        intent.putExtra("plan", plan);
        startService(intent);

        // 创建和绑定布局
        frameLayout = new TimeFrameLayout(this);
        ImmersiveHelper.setContentView(this, frameLayout, false);
        Window window = this.getWindow();
        // The light status bar flag needs API 23; the stable-layout flag is set with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Window windowb = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 26 and above paint the navigation bar white; on 23 to 25 the visibility flags
            // set above are cleared back to 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowb.setNavigationBarColor(Color.WHITE);
            } else {
                windowb.getDecorView().setSystemUiVisibility(0);
            }
        }

        floatWindowManager = FloatWindowManager.getInstance();
        // 未处于运行状态时，执行计划关联的操作
        if (!(PreferencesHelper.preferences.getLong("plan_running_status", -1) != -1)
            && !TextUtils.isEmpty(this.getPlan().getCompany())
            && !this.getPlan().isPause()) {
            String company = this.getPlan().getCompany();
            // Codes starting with 1 have the form "1,name,package": the name is shown in a toast
            // and that package's launch intent is started if it has one.
            if (company.startsWith("1")) {
                String[] words = company.split(",");
                String appName = words[1];
                String packageName = words[2];

                ToastUtil.show("正在启动：" + appName);

                PackageManager packageManager = getPackageManager();
                Intent startIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (startIntent != null) {
                    startActivity(startIntent);
                    ToastUtil.show("时间记录软件已在后台计时，记得回来查看哟");
                }
                else {
                    ToastUtil.show("启动失败，可能应用已被卸载");
                }
            }
            else if (company.equals("3")) {
                // Code 3 goes to the home screen while the timer keeps running.
                Intent intenthome = new Intent(Intent.ACTION_MAIN);
                intenthome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intenthome.addCategory(Intent.CATEGORY_HOME);
                this.startActivity(intenthome);
                ToastUtil.show(this.getPlan().getName() + " 已在计时");
            }
            else if (company.equals("5")) {
                // 等待服务就绪后提示并关闭其他界面
                messageHandler.sendEmptyMessageDelayed(0, 200);
            } else if (company.equals("6")) {
                // Code 6 locks the screen through the device policy service when the admin
                // receiver is active; otherwise admin rights are requested first.
                DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName admin = new ComponentName(this, LockDeviceAdminReceiver.class);
                if (dpm.isAdminActive(admin)) {
                    dpm.lockNow();
                    dpm.lockNow();
                } else {
                    AddPlanMoreActivity.requestDeviceAdmin(this);
                }
            } else {
                // Every other code, including those starting with 2 and the exact code 4, goes to
                // startLock, which does nothing for codes it does not handle.
                startLock();
            }
        }
    }


    @Override
    public final Plan getPlan() {
        // Blocks the caller until LoadPlanRunnable finishes on its own thread, then returns
        // whatever plan holds, which may still be null if the loader did not set it.
        if(plan == null){
            Thread planThread = new Thread(new LoadPlanRunnable(this));
            planThread.start();
            try{
                planThread.join();
            }
            catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        return plan;
    }


    @Override
    public final void onRestart() {
        super.onRestart();
        // Paused only when the service reference is set and UpdateTimeService reports paused.
        this.getPlan().setPause(timeService != null && UpdateTimeService.paused);
        // Posted so it runs after the restart; a landscape layout is forced to portrait and
        // OrientationResetRunnable runs 1200 ms later.
        new Handler().post(() -> {
            if (frameLayout != null && frameLayout.landscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                new Handler().postDelayed(new OrientationResetRunnable(this), 1200);
            }
        });
        // Runs on every restart; the last_lock_plan_id check inside keeps a plan from being locked
        // twice.
        startLock();
    }

    @Override
    public final void onResume() {
        // 翻转进入且处于暂停时恢复计时
        if(flip && this.getPlan().isPause()){
            this.getPlan().setPause(false);
            Runnable resumeR = new androidx.activity.b_2(15, this);
            if (serviceConnected) {
                resumeR.run();
            } else {
                pendingTasks.add(resumeR);
            }
        }

        // The layout is refreshed from the flag on every resume, so it matches changes made in
        // onRestart or above.
        if(this.getPlan().isPause()){
            frameLayout.showPaused();
        }
        else{
            frameLayout.showRunning();
        }
        super.onResume();
    }

    /**
     * Handles codes starting with 2, which take the lock minutes from the second comma field, and
     * the code 4, which uses the plan's own minutes. Both need the permission checked by
     * CompanyCheckPermissionDialog2 and lock at most once per plan id. When
     * WindowAccessibilityService.eventSeen is false they show a dialog instead.
     */
    public final void startLock() {
        String company = this.getPlan().getCompany();
        if (company.startsWith("2")) {
            CompanyCheckPermissionDialog2 d = new CompanyCheckPermissionDialog2(this);
            if (!d.hasPermission()) {
                d.show();
                ToastUtil.show("锁机服务需要您重新设置权限");
                return;
            }
            long lastLockPlanId = PreferencesHelper.preferences.getLong("last_lock_plan_id", 0);
            if (this.getPlan().getId() != lastLockPlanId) {
                if (!WindowAccessibilityService.eventSeen) {
                    new AlertDialog.Builder(this)
                            .setTitle("无障碍服务")
                            .setMessage("时间记录软件的无障碍服务需要由您重新开关一次")
                            .setPositiveButton("前往", new IndexedDialogListener(this, 2))
                            .show();
                } else {
                    ToastUtil.show("正在锁机");
                    // 记录手机开始锁机的时间
                    long lastOpenTime = System.currentTimeMillis();
                    PreferencesHelper.preferences.edit().putLong("lock_phone_start_time", lastOpenTime).apply();
                    String[] text = company.split(",");
                    // Example: "2,30" gives 30 minutes, so 1,800,000 ms is sent. A missing or
                    // non-numeric second field throws here.
                    long delayMinutes = Long.parseLong(text[1]);
                    WindowAccessibilityService.sendLockTimeBroadcast(WindowTimeActivity.this, delayMinutes * 60000L);
                    // Stored last, so any later call for the same plan skips locking until
                    // stopWithMessage resets it.
                    PreferencesHelper.preferences.edit().putLong("last_lock_plan_id", this.getPlan().getId()).apply();
                }
            }
        } else if (company.equals("4")) {
            CompanyCheckPermissionDialog2 d = new CompanyCheckPermissionDialog2(this);
            if (!d.hasPermission()) {
                d.show();
                ToastUtil.show("锁机服务需要您重新设置权限");
                return;
            }
            long lastLockPlanId = PreferencesHelper.preferences.getLong("last_lock_plan_id", 0);
            if (this.getPlan().getId() != lastLockPlanId) {
                if (!WindowAccessibilityService.eventSeen) {
                    new AlertDialog.Builder(this)
                            .setTitle("无障碍服务")
                            .setMessage("时间记录软件的无障碍服务需要由您重新开关一次")
                            .setPositiveButton("前往", new GoToAccessibilitySettingsListener(WindowTimeActivity.this))
                            .show();
                } else {
                    ToastUtil.show("正在锁机");
                    // 记录手机开始锁机的时间
                    long lastOpenTime = System.currentTimeMillis();
                    PreferencesHelper.preferences.edit().putLong("lock_phone_start_time", lastOpenTime).apply();
                    // Example: a 25-minute plan sends 1,500,000 ms.
                    WindowAccessibilityService.sendLockTimeBroadcast(WindowTimeActivity.this, this.getPlan().getMinutes() * 60000);
                    PreferencesHelper.preferences.edit().putLong("last_lock_plan_id", this.getPlan().getId()).apply();
                }
            }
        }
    }


    @Override
    public final void onBackPressed() {
        int layoutId = LockPhoneLayout.layoutId;
        // Back is ignored while the accessibility window is showing. Otherwise the layout handles
        // it, and the default handling runs only when there is no layout.
        if (WindowAccessibilityService.windowShowing) return;
        if (frameLayout != null)
            frameLayout.handleBackPressed();
        else super.onBackPressed();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Only landscape is forwarded to the layout; other orientations go straight to the
        // superclass.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            frameLayout.onLandscape();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This marker is what onCreate checks to skip rereading the intent extras after
        // recreation.
        outState.putBoolean("isRestored", true);
    }

    /**
     * Reposts itself every 200 ms until the service is connected. It then shows that the plan is
     * timing, finishes every non-null activity in ActivityStack and clears the list.
     */
    public final Handler messageHandler = new Handler(msg -> {
        if (!WindowTimeActivity.this.serviceConnected) {
            WindowTimeActivity.this.messageHandler.sendEmptyMessageDelayed(0, 200);
            return false;
        }
        ToastUtil.show(getPlan().getName() + " 已在计时");

        for (int i = 0; i < ActivityStack.activities.size(); i++) {
            if (ActivityStack.activities.get(i) != null) {
                ((Activity) ActivityStack.activities.get(i)).finish();
            }
        }
        ActivityStack.activities.clear();
        return true;
    });
}
