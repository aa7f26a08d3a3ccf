/*
 * Runs an Android accessibility service that drives three full-screen overlays from accessibility
 * events: a timed lock screen, a counter of today's foreground minutes for launcher apps, and an
 * interception screen for filtered packages. A local broadcast carrying a duration starts a lock.
 * The receiver sets the static lockEndTime, adds the lock view and starts a once-a-second
 * ClockTickTask. While the lock runs, each later event re-adds the view unless it comes from a
 * call, side-gesture or whitelisted package. onServiceConnected builds the lock view, its layout
 * params, the white-app list and the launcher and input-method package sets that
 * onAccessibilityEvent reads. State is shared through static fields here and in
 * AppVisibleTimeState and AppInterceptionState, which the receivers and the event handler both
 * touch.
 */
package com.zenrefen.tomatotimetracker.ui.activities.windowtimeactivity;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.flexbox.FlexboxLayout;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.AppConfig;
import com.zenrefen.tomatotimetracker.ui.activities.appfilteractivity.AppFilterActivity;
import com.zenrefen.tomatotimetracker.ui.activities.homeplanfragment.BackClickListener;
import com.zenrefen.tomatotimetracker.ui.activities.settingsactivity.fragment.CloseClickListener;
import com.zenrefen.tomatotimetracker.ui.activities.settingsactivity.fragment.LockSettings;

import listener.TimeClickListener;

import overlay.AppInterceptionState;
import overlay.AppVisibleTimeState;
import overlay.CameraClickListener;
import overlay.ClockTickTask;
import overlay.DateLongClickListener;
import overlay.DialClickListener;
import overlay.WhiteApp;
import overlay.WindowRefreshTask;

import storage.PreferencesHelper;

import util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import usage.UsageTimeEntry;

public class WindowAccessibilityService extends AccessibilityService {

    /**
     * Bound to the main looper, so a WindowRefreshTask posted from the event handler runs on the
     * main thread, where the overlay views live.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile long lastCheckTime = 0;
    /**
     * Wall-clock millisecond time at which the running lock ends; any value at or before
     * System.currentTimeMillis() means no lock is active. It is static, so every instance and
     * receiver compares against the same deadline.
     */
    public static long lockEndTime;
    public TextView timeText;
    public TextView dateText;
    public TextView remainTimeText;
    public TextView hintText;
    public WindowManager windowManager;
    /**
     * True only between a successful addView in showWindow and removeViewImmediate in
     * dismissWindow. Both methods check it because WindowManager throws when a view is added twice
     * or removed while not attached.
     */
    public volatile static boolean windowShowing;
    public WindowManager.LayoutParams layoutParams;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    /**
     * Reset to false each time showWindow attaches the lock view.
     */
    public boolean windowDismissed=false;
    /**
     * Holds the executor created by the most recent lock start; onDestroy shuts this one down so
     * its ClockTickTask stops ticking.
     */
    public ScheduledExecutorService scheduler;
    /**
     * Time of the last accessibility event that arrived while the lock view was attached.
     */
    public Date lastEventTime;
    /**
     * Raw list of WhiteApp entries (label plus package) built in onServiceConnected; events from
     * these packages take the lock view down, and each resolvable entry gets a tappable icon on
     * the lock screen.
     */
    public ArrayList whiteAppList;
    /**
     * Counts system UI events so the first two are ignored; it goes back to zero only when an
     * event from a call, side-gesture or whitelisted package arrives.
     */
    public int systemUIEventCount;

    /**
     * Takes the lock view down synchronously. It does nothing before onServiceConnected has set
     * windowManager, or when the view is not attached.
     */
    public final void dismissWindow(){
        if(windowManager!=null&&windowShowing){
            Log.e("TAG","dismissWindow");
            windowManager.removeViewImmediate(lockView);
            windowShowing=false;
        }
    }

    /**
     * Re-attaches the lock view only while the lock deadline is still in the future, so a call
     * after the lock has ended is a no-op. The windowShowing guard keeps repeated events from
     * adding the same view twice.
     */
    public final void showWindow(){
        if(System.currentTimeMillis()<lockEndTime){
            if(windowManager!=null&&!windowShowing){
                Log.e("TAG","showWindow");
                windowDismissed=false;
                windowManager.addView(lockView,layoutParams);
                windowShowing=true;
            }
        }
    }

    /**
     * Sends the duration in milliseconds over LocalBroadcastManager, so only receivers registered
     * in this process (LockTimeReceiver, via onCreate) get it. Zero or negative durations are
     * dropped here and never start a lock.
     */
    public static void sendLockTimeBroadcast(Context context, long lockTime) {
        if(lockTime>0){
            Intent intent = new Intent("com.example.tomatotimetracker.lock.time");
            intent.putExtra(KEY_LOCK_TIME, lockTime);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Starts a lock only when no lock is running; a broadcast that arrives during a lock is
     * ignored rather than extending it. A missing extra reads as -1 and is skipped. Example: a
     * 1,500,000 ms duration at time T sets lockEndTime to T + 1,500,000, so the lock lasts 25
     * minutes.
     */
    public final class LockTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long lockTime=intent.getLongExtra(KEY_LOCK_TIME,-1);
            if(lockTime>-1){
                if(lockEndTime<=System.currentTimeMillis()){
                    lockEndTime=System.currentTimeMillis()+lockTime;
                    showWindow();
                    // A fresh single-thread executor is created for each lock; the tick task
                    // starts at once and repeats every 1000 ms.
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                    scheduler.scheduleAtFixedRate(
                            new ClockTickTask(WindowAccessibilityService.this),0, 1000, TimeUnit.MILLISECONDS);
                    //记录锁屏结束的系统时间，这样软件被杀时也可以实时。
                    PreferencesHelper.saveLockEndTime(System.currentTimeMillis()+lockTime);
                }
            }
        }
    }

    /**
     * 接受屏幕开关广播
     */
    public final class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the usage counter on screen on or off and clears currentPackage. The next
            // launcher-app event then re-queries usage stats instead of adding elapsed minutes to
            // a stale count.
            if(AppVisibleTimeState.overlayView!=null){
                AppVisibleTimeState.overlayView.setVisibility(View.INVISIBLE);
                AppVisibleTimeState.currentPackage="";
            }
        }
    }

    /**
     * Container that holds the inflated lock layout. showWindow and dismissWindow attach and
     * detach this one view.
     */
    public FrameLayout lockView;
    public LockTimeReceiver lockReceiver;
    public ScreenStateReceiver screenStateReceiver;
    /**
     * Kept so onDestroy can unregister it; it stays null until onServiceConnected registers it.
     */
    public BroadcastReceiver visibleTimePackageReceiver;
    public BroadcastReceiver interceptionPackageReceiver;

    /**
     * The lock receiver is registered locally to match sendLockTimeBroadcast. The screen receiver
     * is registered with the system at runtime, because SCREEN_ON and SCREEN_OFF are only
     * delivered to receivers registered this way.
     */
    @Override
    public void onCreate() {
        Log.e("TAG","WindowAccessibilityService onCreate");
        lockReceiver = new LockTimeReceiver();//创建广播接收者
        IntentFilter lockFilter = new IntentFilter();
        lockFilter.addAction("com.example.tomatotimetracker.lock.time");
        LocalBroadcastManager.getInstance(this).registerReceiver(lockReceiver,lockFilter);//注册广播接收者
        screenStateReceiver=new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenStateReceiver, filter);
        Log.e("TAG","LocalBroadcastManager 广播已注册");
    }

    /**
     * The package receivers are null-checked because they exist only if onServiceConnected ran.
     * Shutting the scheduler down stops the clock task from touching views after the service is
     * gone.
     */
    @Override
    public void onDestroy() {
        Log.e("TAG","LocalBroadcastManager 广播已销毁");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(lockReceiver);//解除广播注册
        unregisterReceiver(screenStateReceiver);
        if (visibleTimePackageReceiver != null) unregisterReceiver(visibleTimePackageReceiver);
        if (interceptionPackageReceiver != null) unregisterReceiver(interceptionPackageReceiver);
        if (scheduler != null) scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
        Log.e("TAG","WAS onServiceConnected");

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);

        // Once windowManager is set, showWindow and dismissWindow start acting; before this point
        // both return without doing anything.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);//构建一个浮动窗口
        lockView = new FrameLayout(this);        //创建一个空的容器
        layoutParams = new WindowManager.LayoutParams();
        // From API 22, TYPE_ACCESSIBILITY_OVERLAY lets an accessibility service draw over other
        // apps without the overlay permission; older versions fall back to TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;//设置透明
        // Not focusable keeps key input with the window underneath, and not touch modal passes on
        // touches that fall outside the view. With the MATCH_PARENT size set below, the view still
        // covers the whole screen and receives the touches on it.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if(Build.VERSION.SDK_INT>=28){
            androidx.emoji2.text.b_2.i(layoutParams);
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;    //设置窗口的宽和高
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity= Gravity.TOP;//自由设置位置
        LayoutInflater.from(this).inflate(R.layout.layout_lock_phone3, lockView);        //加载布局文件
        // Both formats use the default locale. The date pattern prints the full weekday name, and
        // the time pattern prints a 24-hour clock with a middle dot between hours and minutes.
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日，EEEE");//通过指定pattern（日期格式）来构造对象
        timeFormat = new SimpleDateFormat("HH·mm");
        timeText = lockView.findViewById(R.id.text_time);
        dateText = lockView.findViewById(R.id.text_date);
        remainTimeText = lockView.findViewById(R.id.text_remain_time);
        hintText = lockView.findViewById(R.id.hint);

        timeText.setOnClickListener(new TimeClickListener(19, this));
        dateText.setOnLongClickListener(new DateLongClickListener(this));

        FlexboxLayout flexboxLayout = lockView.findViewById(R.id.layout_white_apps);
        PackageManager pm = getPackageManager();
        // Starts with the packages that handle the camera-capture and dial intents. Either one is
        // left out when no activity resolves its intent.
        whiteAppList =new ArrayList();//创建白名单app清单

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ComponentName cameraComponentName = cameraIntent.resolveActivity(getPackageManager());
        if(cameraComponentName!=null){
            whiteAppList.add(new WhiteApp("相机",cameraComponentName.getPackageName()));
        }

        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        ComponentName dialComponentName = dialIntent.resolveActivity(getPackageManager());
        if(dialComponentName!=null){
            whiteAppList.add(new WhiteApp("电话",dialComponentName.getPackageName()));
        }

        // Only packages that PackageManager can resolve reach the icon list. A
        // NameNotFoundException is logged and that entry is skipped; MATCH_UNINSTALLED_PACKAGES
        // also accepts packages whose data was kept after uninstall.
        ArrayList<ApplicationInfo> list=new ArrayList<>();
        for (WhiteApp whiteApp : (ArrayList<WhiteApp>)whiteAppList) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(whiteApp.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                list.add(ai);
            }catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
            }
        }

        // With no resolvable white apps the whole icon row is made invisible; INVISIBLE keeps its
        // layout space.
        if(list.size()==0){
            flexboxLayout.setVisibility(View.INVISIBLE);
        }else{
            flexboxLayout.setVisibility(View.VISIBLE);
            for (ApplicationInfo info : list) {    //ai:包信息
                pm.getApplicationLabel(info);    //获取app名称
                Drawable icon = pm.getApplicationIcon(info);    //获取app图标
                View whiteAppView =LayoutInflater.from(this).inflate(R.layout.view_white_app, null, false);    //加载布局文件
                ImageView imageView =whiteAppView.findViewById(R.id.image_icon);
                imageView.setImageDrawable(icon);    //设置图标
                flexboxLayout.addView(whiteAppView);
                // Matches the icon back to its WhiteApp by package name and picks the click
                // listener from the label given when the entry was added. A label other than the
                // two handled gets no click handler.
                for (WhiteApp whiteApp : (ArrayList<WhiteApp>) whiteAppList) {
                    if(whiteApp.packageName.equals(info.packageName)){
                        switch(whiteApp.label){
                            case "相机":
                                CameraClickListener cameraClickListener=new CameraClickListener(this);
                                imageView.setOnClickListener(cameraClickListener);
                                break;
                            case "电话":
                                DialClickListener dialClickListener=new DialClickListener(this);
                                imageView.setOnClickListener(dialClickListener);
                                break;
                        }
                    }
                }
            }
        }

        // The exit icon is appended after the white-app icons, so it is always the last item in
        // the row.
        View exitView =LayoutInflater.from(this).inflate(R.layout.view_white_app, null, false);    //加载布局文件
        ImageView imageView =exitView.findViewById(R.id.image_icon);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_exit_5));    //设置图标
        flexboxLayout.addView(exitView);
        ExitClickListener exitClickListener=new ExitClickListener(this);
        exitView.setOnClickListener(exitClickListener);

        String currentPackage = AppVisibleTimeState.currentPackage;

        // Collects the package of every launcher-category activity except this app into the usage
        // counter's launcher set. After a removal, decrementing i makes the loop look at the
        // element that shifted into the freed index.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(launcherIntent, 0);
        for(int i=0;i<apps.size();i++){
            if(apps.get(i).activityInfo.packageName.equals(getPackageName())){
                apps.remove(i);
                i--;
                continue;
            }
            String pkgName = apps.get(i).activityInfo.packageName;
            AppVisibleTimeState.launcherPackages.add(pkgName);
        }

        // PACKAGE_ADDED broadcasts carry a package: URI as data. Without the "package" data scheme
        // this filter would not match them.
        IntentFilter filter = new IntentFilter();
        // 添加接收软件安装的action
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        // 添加包名前缀
        filter.addDataScheme("package");
        registerReceiver(visibleTimePackageReceiver = new AppVisibleTimeState.PackageAddedReceiver(), filter);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        //获取当前可用的输入法列表
        List<InputMethodInfo> inputMethodList = imm.getInputMethodList();
        // Keyboard packages are recorded so their events, which arrive while the user types in
        // another app, are skipped by the usage counter and do not hide or reset it.
        for(InputMethodInfo inputMethodInfo:inputMethodList){
            CharSequence inputMethodLabel = inputMethodInfo.loadLabel(getPackageManager());
            Log.e("TAG","getList: +"+inputMethodLabel+":"+inputMethodInfo.getPackageName());
            AppVisibleTimeState.inputMethodPackages.add(inputMethodInfo.getPackageName());
        }

        TextView appName = AppInterceptionState.appNameText;

        // Repeats the same launcher scan, this time filling the interception state's own launcher
        // set.
        Intent interceptionLauncherIntent = new Intent(Intent.ACTION_MAIN, null);
        interceptionLauncherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> interceptionApps = getPackageManager().queryIntentActivities(interceptionLauncherIntent, 0);
        for(int i=0;i<interceptionApps.size();i++){
            if(interceptionApps.get(i).activityInfo.packageName.equals(getPackageName())){
                interceptionApps.remove(i);
                i--;
                continue;
            }
            String pkgName = interceptionApps.get(i).activityInfo.packageName;
            AppInterceptionState.launcherPackages.add(pkgName);
        }

        // initFilter is called first, so the intercepted-package set is read after the filter is
        // initialised.
        AppFilterActivity.initFilter();
        //加载app筛选器
        AppInterceptionState.interceptedPackages=AppFilterActivity.getFilteredPackages();
        //监听app安装事件
        IntentFilter interceptionFilter = new IntentFilter();
        // 添加接收软件安装的action
        interceptionFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // 添加包名前缀
        interceptionFilter.addDataScheme("package");
        registerReceiver(interceptionPackageReceiver = new AppInterceptionState.PackageAddedReceiver(), interceptionFilter);

        // Called last, after the interception state's launcher and filtered package sets have been
        // filled.
        AppInterceptionState.setup(this);
    }

    /**
     * Extra key shared by sendLockTimeBroadcast and LockTimeReceiver; both must use the same key
     * for the duration to arrive.
     */
    private static final String KEY_LOCK_TIME="lock_time";

    /**
     * Set to true by every event that gets past the early returns in onAccessibilityEvent.
     */
    public static boolean eventSeen = false;

    /**
     * These static fields are read once, when the class is first loaded, so
     * PreferencesHelper.sharedPreferences must already be set by then. Later preference changes
     * reach the handler only if something assigns these fields again.
     */
    public static boolean appVisibleTimeEnabled = PreferencesHelper.sharedPreferences.getBoolean("enable_app_visible_time",false);

    public static boolean appInterceptionEnabled=PreferencesHelper.sharedPreferences.getBoolean("enable_app_interception",false);

    /**
     * Interception stays hidden until the end of the day that contains this time. With the default
     * of 0, that day's end is long past, so interception shows.
     */
    public static long todayNotShowInterceptionTime = PreferencesHelper.sharedPreferences.getLong("today_not_show_app_interception_ui_time",0);

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if(event!=null&&event.getPackageName()!=null){
            Objects.toString(event.getPackageName());
        }

        // While the lock view is attached, every event records its time and queues a refresh on
        // the main thread, before any of the filters below run.
        if(windowShowing){
            lastEventTime=new Date();
            mainHandler.post(new WindowRefreshTask(this,false));
        }

        if(event!=null&&event.getPackageName()!=null){
            // Events from the in-call UI, or from the side-gesture package named here, take the
            // lock view down so those screens can be used. The early return also skips the usage
            // counter and interception for this event.
            if(event.getPackageName().toString().contains("android.incallui")||event.getPackageName().toString().equals("com.samsung.android.sidegesturepad")){
                systemUIEventCount=0;
                dismissWindow();
                return;
            }

            // Whitelisted apps take the lock down the same way. The next event from a non-white
            // package calls showWindow and puts it back if the lock is still running.
            for (WhiteApp whiteApp : (ArrayList<WhiteApp>) whiteAppList) {
                if(event.getPackageName().toString().equals(whiteApp.packageName)){
                    systemUIEventCount=0;
                    dismissWindow();
                    return;
                }
            }
        }

        // The first two system UI events are ignored. Example: with the count at 0, two shade
        // events return here, and the third and every later one go on, because only the branches
        // above reset the count.
        if(event!=null&&event.getPackageName()!=null&&event.getPackageName().toString().equals("com.android.systemui")){
            systemUIEventCount++;
            if(systemUIEventCount<=2){
                return;
            }
        }

        // Events whose package is this app itself return here, before they can start a lock,
        // re-show the lock view, or reach the counter and interception.
        if(event!=null&&event.getPackageName()!=null&&event.getPackageName().toString().equals(getPackageName())){
            //来自自己的事件直接跳过
            return;
        }

        //满足以下条件显示锁屏窗口
        if (System.currentTimeMillis() >= lockEndTime) {
            // When no lock is running and locking is enabled, every event asks for a new lock, so
            // the first event after a lock ends starts the next one. A non-positive
            // LockSettings.getLockTime() value is dropped by sendLockTimeBroadcast.
            if(AppConfig.lockEnabled){
                long lockTime = LockSettings.getLockTime();
                sendLockTimeBroadcast(this, lockTime);
            }
        } else if(event!=null&&event.getPackageName()!=null){
            // During a lock, a system UI window-state change such as the shade or recents opening
            // is answered with a global back action. Events from any other package call
            // showWindow, which re-attaches the view if it was taken down.
            if(event.getPackageName().toString().equals("com.android.systemui")){
                if(event.getEventType()== AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED){
                    performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                }
            }else{
                showWindow();
            }
        }

        eventSeen = true;

        Log.e("TAG", "access accessibilityEvent:" + event);

        // The event counts only when its package matches the root of the active window, so
        // background or overlay events do not switch the counter to another app.
        if(appVisibleTimeEnabled){
            AccessibilityNodeInfo rootNode = getRootInActiveWindow();//获取当前窗口rootNode
            //event获取到的包名要和root获取到的包名相同，即都是当前包名
            if(event!=null&&event.getPackageName()!=null&& rootNode != null
                    && rootNode.getPackageName().equals(event.getPackageName())){
                String packageName = event.getPackageName().toString();

                // System UI and keyboard events leave the counter exactly as it is, neither hiding
                // nor updating it.
                if (packageName.equals("com.android.systemui") || AppVisibleTimeState.inputMethodPackages.contains(packageName)) {
                    //如果包名为系统界面或者输入法，则跳过
                }
                else if(AppVisibleTimeState.launcherPackages.contains(packageName)){
                    // For launcher apps the counter overlay is built and attached once, lazily;
                    // later events only make it visible again.
                    if(AppVisibleTimeState.windowManager == null){
                        AppVisibleTimeState.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    }
                    if(AppVisibleTimeState.overlayView == null){
                        AppVisibleTimeState.overlayView = new FrameLayout(this);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        inflater.inflate(R.layout.layout_app_visible_counting_content, AppVisibleTimeState.overlayView);
                        AppVisibleTimeState.countText = AppVisibleTimeState.overlayView.findViewById(R.id.text_time);
                        // 创建布局参数
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                        } else {
                            params.type = WindowManager.LayoutParams.TYPE_TOAST;
                        }
                        params.format = PixelFormat.TRANSLUCENT;//设置透明

                        // FLAG_NOT_TOUCHABLE sends every touch to the app underneath, unlike the
                        // lock and interception windows, which take touches.
                        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                            androidx.emoji2.text.b_2.i(params);
                        }

                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.MATCH_PARENT;
                        params.gravity = Gravity.TOP;

                        // 将悬浮窗添加到窗口管理器
                        AppVisibleTimeState.windowManager.addView(AppVisibleTimeState.overlayView, params);
                    }else{
                        AppVisibleTimeState.overlayView.setVisibility(View.VISIBLE);
                    }

                    // Usage stats are re-queried only when the foreground package changes;
                    // repeated events from the same app fall through to the cheaper estimate in
                    // the else branch.
                    if(!AppVisibleTimeState.currentPackage.equals(packageName)){
                        AppVisibleTimeState.currentPackage = packageName;

                        // The counting window starts at the later of local day start and a stored
                        // reset time; the -1 default always loses to day start. Example: a reset
                        // at 09:30 today means usage is counted from 09:30, not midnight.
                        long startTime = Long.max(DateUtils.getDayStart(System.currentTimeMillis()),
                                PreferencesHelper.sharedPreferences.getLong("reset_app_use_time_start_time", -1));
                        // 先记录系统时间
                        long ct = System.currentTimeMillis();

                        // Reads every usage event from the window start up to the instant captured
                        // in ct.
                        UsageStatsManager usageStatsManager = (UsageStatsManager) this.getSystemService(USAGE_STATS_SERVICE);
                        UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, ct);
                        List<UsageEvents.Event> usageEventList = new LinkedList<>();
                        boolean appInForegroundAtStart = false;
                        boolean checkStartTimeInForeground =false;
                        while (usageEvents.hasNextEvent()) {
                            UsageEvents.Event usageEvent = new UsageEvents.Event();
                            usageEvents.getNextEvent(usageEvent);
                            // Only the first event in the window is checked. If it belongs to this
                            // package, the app is taken to have been in the foreground already at
                            // startTime.
                            if(!checkStartTimeInForeground){
                                if(usageEvent.getPackageName().equals(packageName)){
                                    appInForegroundAtStart = true;
                                }
                                checkStartTimeInForeground = true;
                            }
                            // Keeps only this package's resume, pause and stop events, in the
                            // order the system returned them.
                            if(!usageEvent.getPackageName().equals(packageName)){
                                continue;
                            }
                            switch (usageEvent.getEventType()) {
                                case UsageEvents.Event.ACTIVITY_RESUMED:
                                case UsageEvents.Event.ACTIVITY_PAUSED:
                                case UsageEvents.Event.ACTIVITY_STOPPED:
                                    usageEventList.add(usageEvent);
                                    break;
                            }
                        }

                        //记录acivity:time
                        Map<String, UsageTimeEntry> usageMap = new HashMap<>();
                        //记录已经打开的acivity
                        List<UsageEvents.Event> activityList = new ArrayList<>();
                        // Despite its name, this set holds the classes currently resumed. A second
                        // RESUMED for the same class, with no pause or stop in between, is skipped
                        // so the earlier start time is kept.
                        Set<String> pausedActivities = new HashSet<>(); // 用于记录已经 resume 的 activity

                        // Stays true until the first event has been settled against startTime.
                        // That first event can credit time that began before the window opened.
                        boolean needCheckFirstEvent = true;

                        for(int i=0;i<usageEventList.size();i++){
                            UsageEvents.Event usageEvent = usageEventList.get(i);
                            if(!usageMap.containsKey(usageEvent.getPackageName())){
                                usageMap.put(usageEvent.getPackageName(), new UsageTimeEntry());
                            }
                            if(needCheckFirstEvent){
                                if(appInForegroundAtStart){
                                    // When the app was already in the foreground, an opening
                                    // PAUSED credits the span since startTime. Example: startTime
                                    // 09:30 and a first pause at 09:45 add 900,000 ms.
                                    if (usageEvent.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                                        UsageTimeEntry entry = usageMap.get(usageEvent.getPackageName());
                                        entry.totalMillis += usageEvent.getTimeStamp() - startTime;
                                        needCheckFirstEvent = false;
                                        continue;
                                    } else if (usageEvent.getEventType() == UsageEvents.Event.ACTIVITY_STOPPED) {
                                        //STOPPED前面可能有PAUSED事件，此时先不添加时间
                                        int firstEventType = -1;
                                        // Looks ahead for the next event of the same activity
                                        // class. If that event is a pause or a stop, this stop is
                                        // passed over and needCheckFirstEvent stays true, so that
                                        // later event settles the start instead.
                                        for(int j = i + 1; j< usageEventList.size(); j++){
                                            if(usageEventList.get(j).getClassName().equals(usageEvent.getClassName())){
                                                firstEventType = usageEventList.get(j).getEventType();
                                                break;
                                            }
                                        }
                                        if(firstEventType==UsageEvents.Event.ACTIVITY_PAUSED
                                                ||firstEventType==UsageEvents.Event.ACTIVITY_STOPPED){
                                            continue;
                                        }
                                        // If the next same-class event is a resume, or there is
                                        // none, the stop ends the period that was running at
                                        // startTime and is credited from startTime.
                                        if(firstEventType==UsageEvents.Event.ACTIVITY_RESUMED
                                                ||firstEventType==-1){
                                            //有STOPPED的刚打开activity一定是RESUME
                                            //只有STOPPED的removing activity没有RESUME
                                            UsageTimeEntry entry = usageMap.get(usageEvent.getPackageName());
                                            entry.totalMillis += usageEvent.getTimeStamp() - startTime;
                                            needCheckFirstEvent = false;
                                            continue;
                                        }
                                    } else if(usageEvent.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED){
                                        //RESUME之前没有PAUSED和STOPPED说明在前台时间从开始算起。
                                        needCheckFirstEvent = false;
                                    }
                                }else{
                                    // If the app was not in the foreground at the window start,
                                    // nothing before the first resume is credited, so the
                                    // first-event check ends at once.
                                    needCheckFirstEvent = false;
                                }
                            }
                            String className = usageEvent.getClassName();

                            if (usageEvent.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                                if (pausedActivities.contains(className)) {
                                    // 如果已经 resume 过一次，直接跳过
                                    continue;
                                }
                                // 记录已经 resume 的 activity
                                pausedActivities.add(className);
                            } else {
                                // 不是 resume 事件，移除该 activity
                                pausedActivities.remove(usageEvent.getClassName());
                            }

                            // A resume opens a period for its class; a pause closes the first open
                            // period of the same class and adds pause minus resume. Example: a
                            // resume at 10:00:00 and a pause at 10:12:30 add 750,000 ms.
                            if (usageEvent.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                                activityList.add(usageEvent);
                            }
                            else{
                                // The entry is never null here, because the map entry for this
                                // package is created at the top of each iteration.
                                UsageTimeEntry entry = usageMap.get(usageEvent.getPackageName());
                                if(usageEvent.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED){
                                    for (int j = 0; j < activityList.size(); j++) {
                                        UsageEvents.Event activity = activityList.get(j);
                                        if (activity.getClassName().equals(usageEvent.getClassName())) {
                                            long duration = usageEvent.getTimeStamp() - activity.getTimeStamp();
                                            entry.totalMillis += duration;
                                            activityList.remove(j);
                                            break;
                                        }
                                    }
                                }else if(usageEvent.getEventType() == UsageEvents.Event.ACTIVITY_STOPPED){
                                    //STOPPED前面可能有PAUSED事件，此时先不添加时间
                                    int firstEventType = -1;
                                    // Uses the same lookahead as the first-event case: a stop is
                                    // credited only when the next same-class event is a resume, or
                                    // when no event follows. If a pause already closed the period,
                                    // no open resume matches and nothing is added.
                                    for(int j = i + 1; j< usageEventList.size(); j++){
                                        if(usageEventList.get(j).getClassName().equals(usageEvent.getClassName())){
                                            firstEventType = usageEventList.get(j).getEventType();
                                            break;
                                        }
                                    }
                                    if(firstEventType==UsageEvents.Event.ACTIVITY_PAUSED
                                            ||firstEventType==UsageEvents.Event.ACTIVITY_STOPPED){
                                        continue;
                                    }
                                    if(firstEventType==UsageEvents.Event.ACTIVITY_RESUMED
                                            ||firstEventType==-1){
                                        //有STOPPED的刚打开activity一定是RESUME
                                        //只有STOPPED的removing activity没有RESUME
                                        for (int j = 0; j < activityList.size(); j++) {
                                            UsageEvents.Event activity = activityList.get(j);
                                            if (activity.getClassName().equals(usageEvent.getClassName())) {
                                                long duration = usageEvent.getTimeStamp() - activity.getTimeStamp();
                                                entry.totalMillis += duration;
                                                activityList.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // With no events in the window there is no entry, and usage is 0. Minutes
                        // are floored: 750,000 ms gives 12.
                        UsageTimeEntry entry = usageMap.get(packageName);
                        long usageTime = entry==null?0:entry.totalMillis;
                        AppVisibleTimeState.minutesUsed = (int) (usageTime/60000);
                        // The base count and its timestamp let later events from the same app
                        // estimate the count without querying usage stats again.
                        AppVisibleTimeState.lastUpdateTime = System.currentTimeMillis();
                        AppVisibleTimeState.countText.setText(AppVisibleTimeState.minutesUsed+"min");
                        AppVisibleTimeState.currentPackage = packageName;
                    }else{
                        // Adds the whole minutes elapsed since the last query to the stored base,
                        // which itself does not change. Example: 12 minutes stored at 10:12:30 and
                        // an event at 10:15:00 give a delta of 2, shown as 14min; a delta of 0
                        // leaves the text alone.
                        int delta = (int) ((System.currentTimeMillis()-AppVisibleTimeState.lastUpdateTime)/60000);
                        if(delta>0){
                            AppVisibleTimeState.countText.setText(AppVisibleTimeState.minutesUsed+delta+"min");
                        }
                    }
                }
                else{
                    // Any other app hides the counter and clears currentPackage, so returning to a
                    // launcher app triggers a fresh query.
                    if(AppVisibleTimeState.overlayView!=null){
                        AppVisibleTimeState.overlayView.setVisibility(View.INVISIBLE);
                        AppVisibleTimeState.currentPackage = "";
                    }
                }
            }
        }

        // Interception reacts only to window-content-changed events, and only when it was enabled
        // at class load.
        if(appInterceptionEnabled){
            if(event!=null) {
                if(event.getEventType()==AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                    if(event.getPackageName()!=null){
                        String packageName = event.getPackageName().toString();
                        // This method only ever sets interceptionActive to true, so once the
                        // target package has been seen, interception can show for filtered
                        // packages.
                        if(packageName.equals(AppInterceptionState.targetPackage)){
                            AppInterceptionState.interceptionActive = true;
                        }
                        if(AppInterceptionState.interceptedPackages.contains(packageName)){
                            // The overlay shows only if the "not today" timestamp belongs to an
                            // earlier day, meaning that day's end is already in the past.
                            if(DateUtils.getDayEnd(todayNotShowInterceptionTime)<System.currentTimeMillis()){
                                if(AppInterceptionState.interceptionActive){
                                    if(AppInterceptionState.windowManager == null){
                                        AppInterceptionState.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                                    }
                                    // The interception view is built and attached once; later
                                    // events only refresh its texts.
                                    if(AppInterceptionState.overlayView == null){
                                        AppInterceptionState.overlayView = new FrameLayout(this);
                                        LayoutInflater inflater = LayoutInflater.from(this);
                                        inflater.inflate(R.layout.layout_app_interception, AppInterceptionState.overlayView);
                                        AppInterceptionState.appNameText = AppInterceptionState.overlayView.findViewById(R.id.text_app_name);
                                        AppInterceptionState.wordsText = AppInterceptionState.overlayView.findViewById(R.id.text_you_say);
                                        // Each channel is 150 to 255, because nextInt(106) yields
                                        // 0 to 105. When all three come out as 255, which would be
                                        // plain white, a fixed color is used instead.
                                        Random random = new Random(System.currentTimeMillis());
                                        int r = random.nextInt(106)+150;
                                        int g = random.nextInt(106)+150;
                                        int b = random.nextInt(106)+150;
                                        if(r==255&&g==255&&b==255){
                                            AppInterceptionState.wordsText.setTextColor(Color.parseColor("#F7B02B"));
                                        }else{
                                            AppInterceptionState.wordsText.setTextColor(Color.rgb(r,g,b));
                                        }
                                        AppInterceptionState.overlayView.findViewById(R.id.text_today_close)
                                                .setOnClickListener(new CloseClickListener(3));
                                        AppInterceptionState.overlayView.findViewById(R.id.layout_back)
                                                .setOnClickListener(new BackClickListener(this, 1));
                                        // 创建布局参数
                                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                                        } else {
                                            params.type = WindowManager.LayoutParams.TYPE_TOAST;
                                        }
                                        params.format = PixelFormat.TRANSLUCENT;//设置透明
                                        // Uses the same touch flags as the lock window, so with
                                        // full-screen size the overlay takes the touches on it and
                                        // blocks the app underneath.
                                        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                                                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

                                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                                            androidx.emoji2.text.b_2.i(params);
                                        }
                                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                        params.gravity = Gravity.TOP;
                                        // 将悬浮窗添加到窗口管理器
                                        AppInterceptionState.windowManager.addView(AppInterceptionState.overlayView, params);
                                    }
                                    // The phrase is re-read from preferences on every matching
                                    // event, so an edited phrase appears the next time; otherwise
                                    // the default text is shown.
                                    AppInterceptionState.wordsText.setText(PreferencesHelper.sharedPreferences
                                            .getString("app_interception_words3", "今天学够十个小时了吗？"));
                                    PackageManager packageManager=getPackageManager();
                                    try {
                                        // If the package cannot be found, the exception is
                                        // swallowed and the name line keeps whatever text it
                                        // showed before.
                                        ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                                        String appName = packageManager.getApplicationLabel(appInfo).toString();
                                        AppInterceptionState.appNameText.setText("您正意图打开 "+appName);
                                    } catch (PackageManager.NameNotFoundException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only logs the unbind, then returns whatever the superclass decides.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("TAG","WindowAccessibilityService onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Only logs; no state changes when the system interrupts feedback.
     */
    @Override
    public void onInterrupt() {
        Log.e("TAG","WindowAccessibilityService onInterrupt");
    }
}
