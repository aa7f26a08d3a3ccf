/*
 * Puts a full-screen overlay window over the phone for a set time and keeps it there until that
 * time ends. startLock records the end time, shows the overlay through FloatWindowManager and
 * starts a one-second ticker. The ticker updates the date, time and remaining-time text on the
 * main thread, and unlocks once the end time is reached. While locked, a call-state listener drops
 * the lock when a call rings and restores it when the line goes idle before the end time. A screen
 * on/off receiver starts and stops LockPhoneService. Three taps on the date shortly after the lock
 * start end the lock early.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.PreferenceStore;
import app.core.common.util.floatwindow.FloatWindowManager;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.utils.AppUsageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import time.DateUtil;

public class LockPhoneLayout extends FrameLayout {
    public TextView timeView;
    public SimpleDateFormat timeFormat;
    public TextView dateView;
    public SimpleDateFormat dateFormat;
    public Date currentDate;
    public FloatWindowManager floatWindowManager;
    public AppUsageUtil usageUtil;
    public int tapCount = 0;
    public TextView remainTimeView;
    /**
     * Static, so it is shared by every instance. Zero means no pending lock, and then onCallIdle
     * never relocks.
     */
    public static long lockEndTime;
    public ScheduledExecutorService scheduler;
    /**
     * Makes lockScreen and unlock run only once per lock and unlock.
     */
    public static boolean isLocked;
    public Intent serviceIntent;
    public boolean serviceRunning = false;
    public ScreenStateReceiver screenReceiver;
    public PhoneStateListener phoneStateListener;

    public LockPhoneLayout(Context context) {
        super(context);
        initViews();
    }

    public final void unlock() {
        // The guard matters because screenReceiver is registered only by lockScreen. The phone
        // listener is left in place so that a call ending can relock.
        if (isLocked) {
            isLocked = false;
            floatWindowManager.dismissWindow();
            stopLockService();
            getContext().unregisterReceiver(screenReceiver);
        }
    }

    public static void onCallRinging(LockPhoneLayout lockPhoneLayout) {
        lockPhoneLayout.unlock();
    }
    public static void onCallIdle(LockPhoneLayout lockPhoneLayout) {
        // A call that ends after the lock is over must not lock again.
        if (System.currentTimeMillis() < lockEndTime)
        lockPhoneLayout.lockScreen();
    }

    public void stopListening() {
        // LISTEN_NONE detaches the listener, and nulling it makes later calls do nothing.
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    public final void lockScreen() {
        if (!isLocked) {
            // Set first: the listener reports the idle state at once, which must not lock again.
            isLocked = true;
            // Drops any earlier listener, for example the one whose idle callback led here, so
            // only one listener is registered at a time.
            stopListening();
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener = new PhoneStateListener(){
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    // The off-hook state is ignored, so an answered call stays unlocked until the
                    // line returns to idle.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE  :
                            Log.e("TAG", "Idle");
                            onCallIdle(LockPhoneLayout.this);
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            Log.e("TAG", "RINGING");
                            onCallRinging(LockPhoneLayout.this);
                            break;
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
            FloatWindowManager manager = floatWindowManager;
            manager.contentView = this;
            // 有悬浮窗权限时以全屏悬浮窗显示，否则去申请权限
            if (manager.checkPermission(getContext())) {
                // The window is added even when this warning fires.
                if (!manager.isWindowDismissed) {
                    Log.e("FloatWindowManager", "view is already added here");
                }
                manager.isWindowDismissed = false;
                if (manager.windowManager == null) {
                    manager.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                }
                Point size = new Point();
                manager.windowManager.getDefaultDisplay().getSize(size);
                int screenWidth = size.x;
                int screenHeight = size.y;
                manager.layoutParams = new WindowManager.LayoutParams();
                manager.layoutParams.packageName = getContext().getPackageName();
                WindowManager.LayoutParams params = manager.layoutParams;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                // The window matches the parent in both directions and is laid out in screen
                // coordinates, so it covers the whole display. NOT_FOCUSABLE keeps key input from
                // going to it.
                params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.format = PixelFormat.TRANSLUCENT;
                // SDK 25 gets TYPE_PHONE. Above 24 otherwise, meaning 26 and up, gets
                // TYPE_APPLICATION_OVERLAY. From 19 to 24 it gets TYPE_TOAST, and below 19
                // TYPE_APPLICATION_OVERLAY.
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                    if (sdkInt == Build.VERSION_CODES.N_MR1) {
                        params.type = WindowManager.LayoutParams.TYPE_PHONE;
                    } else if (sdkInt > Build.VERSION_CODES.N) {
                        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        params.type = WindowManager.LayoutParams.TYPE_TOAST;
                    }
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.token = null;
                manager.windowManager.addView(this, params);
            } else {
                manager.applyPermission(getContext());
            }
            // Runs whether the overlay was shown or a permission request was made instead.
            startLockService();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registered once per lock and unregistered in unlock.
            screenReceiver = new ScreenStateReceiver();
            getContext().registerReceiver(screenReceiver, intentFilter);
        }
    }

    public void startLock(long durationMs) {
        // Example: 25 minutes adds 1,500,000 ms. This is set before lockScreen so a call ending
        // during the lock compares against the new end time.
        lockEndTime = System.currentTimeMillis() + durationMs;
        currentDate = new Date();
        // Must be created before lockScreen, because startLockService reads it.
        usageUtil = new AppUsageUtil(getContext());
        lockScreen();

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Runs on the scheduler's own thread, first at once and then every 1000 ms. The view work
        // is posted to the main looper, since views may only be changed there.
        scheduler.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                currentDate = new Date();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // This is the only place the scheduler stops and the listener is dropped.
                        // After the three-tap exit sets lockEndTime to 0, the next tick takes this
                        // branch and ends both.
                        if (currentDate.getTime() >= lockEndTime) {
                            unlock();
                            stopListening();
                            scheduler.shutdown();
                        } else {
                            dateView.setText(dateFormat.format(currentDate));
                            timeView.setText(timeFormat.format(currentDate));
                            remainTimeView.setText(DateUtil.formatDuration(
                                    (lockEndTime- System.currentTimeMillis())/1000+1));
                        }
                    }
                });
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
        // Read from a fresh clock, so it can be slightly later than lockEndTime.
        long to_time = System.currentTimeMillis() + durationMs;
        PreferenceStore.preferences.edit().putLong("lock_phone_to_time", to_time).apply();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_phone2, this, true);
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日，EEEE");
        timeFormat = new SimpleDateFormat("HH·mm");
        timeView = findViewById(R.id.text_time);
        dateView = findViewById(R.id.text_date);
        dateView.setOnClickListener((v) -> {
            // Taps count only within 5000 ms of the stored start time. With none stored the
            // default is 0, so no tap ever counts.
            if (System.currentTimeMillis() - PreferenceStore.preferences.getLong(
                    "lock_phone_start_time", 0) < 5000) {
                tapCount++;
                // tapCount is never reset, so the third counted tap, in any window, fires this
                // branch once.
                if (tapCount == 3) {
                    unlock();
                    lockEndTime = 0;
                    PreferenceStore.preferences.edit().putLong("lock_phone_to_time", 0).apply();
                }
            }
        });
        remainTimeView = findViewById(R.id.text_remain_time);
        floatWindowManager = FloatWindowManager.getInstance();
    }

    public void startLockService() {
        // The service starts only above KITKAT and with usage-stats permission. Otherwise
        // serviceRunning stays false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (usageUtil.hasUsagePermission()) {  // 确认获得权限进行下面的操作
                serviceIntent = new Intent(getContext(), LockPhoneService.class);
                getContext().startService(serviceIntent);
                serviceRunning = true;
            }
        }
    }

    public void stopLockService() {
        // serviceIntent is null if the service never started. The flag is cleared either way.
        if (serviceIntent != null) {
            getContext().stopService(serviceIntent);
        }
        serviceRunning = false;
    }

    public class ScreenStateReceiver extends BroadcastReceiver {
        /**
         * Keeps LockPhoneService running only while the screen is on. serviceRunning stops a
         * repeat start or stop.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                String tag = "";
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                Log.e("TAG", tag+serviceRunning);
                if (serviceRunning) return;
                startLockService();
                tag = "";
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                Log.e("TAG", tag);
                if (!serviceRunning) return;
                stopLockService();
                tag = "";
            } else {
                return;
            }
            Log.e("tag", tag);
        }
    }
}
