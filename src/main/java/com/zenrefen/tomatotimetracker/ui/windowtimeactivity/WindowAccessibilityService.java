/*
 * An accessibility service that draws a full-screen lock overlay until the static lockUntil time
 * passes. A lock starts when sendLockTime posts a local broadcast, which LockTimeReceiver
 * (registered in onCreate) turns into a lockUntil value, a shown overlay, a once-a-second
 * LockCountdownTask and a saved end time. onServiceConnected must run before the overlay can
 * appear, because it builds the window params, inflates the lock layout and fills the row of
 * whitelisted camera and dialer apps and an exit button. Each accessibility event then hides the
 * overlay for call screens and whitelisted apps. For other apps it re-shows the overlay while a
 * lock lasts, or may start a new lock when none is active and autoLock is on.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.flexbox.FlexboxLayout;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.ActionClickListener;
import com.zenrefen.tomatotimetracker.ui.WindowRefreshTask;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.LockTimeHelper;

import config.ConfigFlags;

import h8.CameraClickListener;
import h8.DateLongClickListener;
import h8.DialClickListener;
import h8.LockCountdownTask;
import h8.WhiteApp;

import app.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WindowAccessibilityService extends AccessibilityService {

    public WindowManager windowManager;
    public WindowManager.LayoutParams overlayParams;

    public FrameLayout overlayView;
    public TextView timeText;
    public TextView remainTimeText;

    public TextView dateText;

    public TextView hintText;

    public SimpleDateFormat dateFormat;

    public SimpleDateFormat timeFormat;

    /**
     * Set at the end of each event that reaches the lock checks. Events that return early leave it
     * unchanged.
     */
    public static boolean eventReceived;

    public Date lastEventDate;

    /**
     * Counts com.android.systemui events since the last call-screen or whitelist dismissal. The
     * first two are ignored.
     */
    public int systemUiCount;

    /**
     * Filled in onServiceConnected, and each event's package is matched against these names.
     */
    public ArrayList<WhiteApp> whiteApps;

    public ScheduledExecutorService scheduler;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LockTimeReceiver lockReceiver;

    // true代表已经显示或正在显示锁屏
    // false代表没有显示锁屏
    public static volatile boolean windowShowing;

    public volatile long pendingLockTime = 0;

    /**
     * Wall-clock end of the current lock in milliseconds, shared by all instances. A value at or
     * before now means no lock is active.
     */
    public static long lockUntil;

    public static void sendLockTime(Context context, long lockTime) {
        // Lengths of zero or less send nothing.
        if (lockTime <= 0) return;

        Intent intent = new Intent("com.zenrefen.tomatotimetracker.lock.time");
        intent.putExtra("lock_time", lockTime);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final class LockTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long lockTime = intent.getLongExtra("lock_time", -1);
            // A missing extra gives -1 and is skipped.
            if (lockTime > -1) {
                // A lock that is still running is neither extended nor shortened; now + lockTime
                // becomes the new end only after the old lock has ended. Example: a lock of
                // 1,500,000 ms received at time t ends at t + 1,500,000, and another arriving
                // before then is dropped.
                if (lockUntil <= System.currentTimeMillis()) {
                    lockUntil = System.currentTimeMillis() + lockTime;
                } else {
                    // 锁屏剩余>0时什么都不用做
                    return;
                }

                showWindow();

                //启动定时器
                scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.scheduleAtFixedRate(new LockCountdownTask(WindowAccessibilityService.this), 0, 1000, TimeUnit.MILLISECONDS);

                // The saved end time is computed again from the current time.
                PreferenceStore.saveLockEndTime(System.currentTimeMillis() + lockTime);
            }
        }
    }

    /**
     * Cleared each time the overlay is added.
     */
    public boolean suppressed = false;

    public void dismissWindow() {
        // The windowShowing check keeps removeViewImmediate from being called on a view that is
        // not attached, which WindowManager would reject.
        if (windowManager != null && windowShowing) {
            Log.e("TAG", "dismissWindow");
            windowManager.removeViewImmediate(overlayView);
            windowShowing = false;
        }
    }

    public void showWindow() {
        // Does nothing once the lock time has passed, even when a caller asks to show.
        if (System.currentTimeMillis() >= lockUntil) {
            return;
        }

        // Adding the same view twice would throw, so the flag guards addView. windowManager stays
        // null until onServiceConnected.
        if (windowManager != null && !windowShowing) {
            Log.e("TAG", "showWindow");
            suppressed = false;
            windowManager.addView(overlayView, overlayParams);
            windowShowing = true;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event != null && event.getPackageName() != null) {
            Objects.toString(event.getPackageName());
        }

        // While the overlay is up, each event records the time and posts a WindowRefreshTask to
        // the main thread.
        if (windowShowing) {
            lastEventDate = new Date();
            mainHandler.post(new WindowRefreshTask(this, false, 1));
        }

        // 来电界面及白名单应用不显示锁屏
        if (event != null && event.getPackageName() != null) {
            // Call screens and this gesture app hide the overlay and reset the system UI counter
            // before any lock check.
            if (event.getPackageName().toString().contains("android.incallui") ||
                    event.getPackageName().toString().equals("com.samsung.android.sidegesturepad")) {
                systemUiCount = 0;
                dismissWindow();
                return;
            }
            for (WhiteApp whiteApp : whiteApps) {
                if (event.getPackageName().toString().equals(whiteApp.packageName)) {
                    systemUiCount = 0;
                    dismissWindow();
                    return;
                }
            }
        }

        // Two system UI events in a row are ignored. From the third on they go through to the lock
        // checks, where a window state change triggers a back action.
        if (event != null && event.getPackageName() != null && event.getPackageName().toString().equals("com.android.systemui")) {
            systemUiCount++;
            if (systemUiCount <= 2) {
                return;
            }
        }

        // Events from this app's own package stop here, so its own windows, the overlay included,
        // never re-show or start a lock.
        if (event != null && event.getPackageName() != null && event.getPackageName().toString().equals(getPackageName())) {
            return;
        }

        // With no lock active and autoLock on, asks LockTimeHelper for a length and starts a lock
        // through the broadcast path. A length of 0 or less starts none.
        if (System.currentTimeMillis() >= lockUntil) {
            if (ConfigFlags.autoLock) {
                long timeToLock = LockTimeHelper.getLockTime();
                sendLockTime(this, timeToLock);
            }
        } else if (event != null && event.getPackageName() != null) {
            // During a lock, a system UI window change gets a global back action instead of the
            // overlay. Any other app brings the overlay back.
            if (event.getPackageName().toString().equals("com.android.systemui")) {
                if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            } else {
                showWindow();
            }
        }

        eventReceived = true;
    }

    @Override
    public void onInterrupt() {
        Log.e("TAG", "WindowAccessibilityService onInterrupt");
    }

    @Override
    public void onServiceConnected() {
        LockTimeHelper.loadTimeLocks();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        overlayView = new FrameLayout(this);

        overlayParams = new WindowManager.LayoutParams();
        // TYPE_ACCESSIBILITY_OVERLAY exists from API 22; older releases fall back to TYPE_TOAST.
        overlayParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ?
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        overlayParams.format = PixelFormat.TRANSLUCENT;
        // The overlay takes no key focus, but because it is MATCH_PARENT in both directions it
        // still covers the whole screen.
        overlayParams.flags =
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and up the overlay also extends into display cutout areas on the short
            // edges.
            overlayParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        overlayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        overlayParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        overlayParams.gravity = Gravity.TOP;

        LayoutInflater.from(this).inflate(R.layout.layout_lock_phone3, overlayView);

        dateFormat = new SimpleDateFormat("yyyy年MM月dd日，EEEE");
        // Hours and minutes are joined by a middle dot, for example 09·05.
        timeFormat = new SimpleDateFormat("HH·mm");
        timeText = overlayView.findViewById(R.id.text_time);
        dateText = overlayView.findViewById(R.id.text_date);
        remainTimeText = overlayView.findViewById(R.id.text_remain_time);
        hintText = overlayView.findViewById(R.id.hint);

        timeText.setOnClickListener(new ActionClickListener(15, this));

        dateText.setOnLongClickListener(new DateLongClickListener(this));

        FlexboxLayout layout_white_apps = overlayView.findViewById(R.id.layout_white_apps);
        PackageManager packageManager = getPackageManager();
        whiteApps = new ArrayList<WhiteApp>();

        // The camera and dialer whitelist entries are whichever apps resolve ACTION_IMAGE_CAPTURE
        // and ACTION_DIAL. Either entry is skipped when nothing resolves.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ComponentName cameraComponentName = cameraIntent.resolveActivity(getPackageManager());
        if (cameraComponentName != null) {
            WhiteApp whiteApp = new WhiteApp("相机", cameraComponentName.getPackageName());
            whiteApps.add(whiteApp);
        }

        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        ComponentName componentName = dialIntent.resolveActivity(getPackageManager());
        if (componentName != null) {
            WhiteApp whiteApp = new WhiteApp("电话", componentName.getPackageName());
            whiteApps.add(whiteApp);
        }

        ArrayList<ApplicationInfo> applicationInfos = new ArrayList<ApplicationInfo>();
        for (WhiteApp whiteApp : whiteApps) {
            String packageName = whiteApp.packageName;
            try {
                // A package the manager can't find is logged and left out of the icon row, but it
                // stays in whiteApps for event matching.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                applicationInfos.add(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (applicationInfos.size() == 0) {
            // INVISIBLE hides the row but keeps its space in the layout.
            layout_white_apps.setVisibility(View.INVISIBLE);
        } else {
            layout_white_apps.setVisibility(View.VISIBLE);

            for (ApplicationInfo applicationInfo : applicationInfos) {
                packageManager.getApplicationLabel(applicationInfo);
                Drawable icon = packageManager.getApplicationIcon(applicationInfo);

                View view_app = LayoutInflater.from(this).inflate(R.layout.view_white_app, null, false);
                ImageView image_icon = view_app.findViewById(R.id.image_icon);
                image_icon.setImageDrawable(icon);
                layout_white_apps.addView(view_app);

                // The click listener is chosen by the name, 电话 or 相机, of the whitelist entry whose
                // package matches this icon.
                for (WhiteApp whiteApp : whiteApps) {
                    if (whiteApp.packageName.equals(applicationInfo.packageName)) {
                        switch (whiteApp.name) {
                            case "电话":
                                image_icon.setOnClickListener(new DialClickListener(this));
                                break;
                            case "相机":
                                image_icon.setOnClickListener(new CameraClickListener(this));
                                break;
                        }
                    }
                }
            }
        }

        // The exit button is added after the app icons, in the same row.
        View view_exit = LayoutInflater.from(this).inflate(R.layout.view_white_app, null, false);
        ImageView image_icon = view_exit.findViewById(R.id.image_icon);
        image_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_exit_5));
        layout_white_apps.addView(view_exit);
        view_exit.setOnClickListener(new ExitClickListener(this));
    }

    @Override
    public void onCreate() {
        Log.e("TAG", "WindowAccessibilityService onCreate");
        // The receiver is registered here, before onServiceConnected, so lock broadcasts are
        // received from the moment the service is created. onDestroy unregisters it.
        lockReceiver = new LockTimeReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenrefen.tomatotimetracker.lock.time");
        localBroadcastManager.registerReceiver(lockReceiver, intentFilter);
        Log.e("TAG", "LocalBroadcastManager 广播已注册");
    }

    @Override
    public void onDestroy() {
        Log.e("TAG", "LocalBroadcastManager 广播已销毁");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(lockReceiver);
        if (scheduler != null) scheduler.shutdownNow();

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("TAG", "WindowAccessibilityService onUnbind");
        return super.onUnbind(intent);
    }
}
