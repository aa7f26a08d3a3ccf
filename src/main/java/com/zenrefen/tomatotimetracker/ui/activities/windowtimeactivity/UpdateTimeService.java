/*
 * Runs one plan's timer as a bound service. onBind reads the plan, runs LoadCompletePlanTask,
 * posts the foreground notification with action buttons when notifications are allowed, sets an
 * exact wake alarm for countdown plans, and starts a 250 ms tick. Each tick recomputes elapsedTime
 * from startTime, then sends elapsed time (type 0) or remaining time to the listener and the
 * notification; a finished countdown posts a completion notice and calls finishPlan. Pause,
 * continue and complete come back as notification actions through onStartCommand: pausing freezes
 * elapsed time and resuming shifts startTime past the pause. Finishing saves or discards the
 * record, stops the scheduler and ends the service.
 */
package com.zenrefen.tomatotimetracker.ui.activities.windowtimeactivity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.z0_2;
import androidx.core.app.NotificationCompat;

import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.ChannelSetup;
import com.zenrefen.tomatotimetracker.MyWakeReceiver;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.CompletePlan;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.WaterLogoTimerCallback;
import com.zenrefen.tomatotimetracker.ui.activities.mainactivity.MainActivity;
import com.zenrefen.tomatotimetracker.ui.activities.settingsactivity.SettingsActivity;

import tasks.DiscardPlanTask;
import tasks.LoadCompletePlanTask;
import tasks.SaveCompletePlanTask;
import tasks.UpdatePlanPauseTask;

import channels.ChannelValidator;
import channels.CompleteChannelFactory;
import channels.TimingChannelFactory;

import util.PreferencesHelper;
import util.SoundPlayer;

import format.TimeFormatter;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import dao.CompletePlanDao;
import dao.PlanDao;

public class UpdateTimeService extends Service {
    /**
     * Static, so it can be read without a binding; onBind sets it false just before the tick
     * starts, and stopScheduler and the countdown end set it back to true.
     */
    public static volatile boolean timerIdle = true;
    public final TimerBinder binder = new TimerBinder();
    public TimerCallback listener;
    /**
     * Comes from the bind intent's "plan" extra; its type chooses stopwatch (0) or countdown, and
     * its minutes give durationMillis.
     */
    public Plan plan;
    public NotificationManager notificationManager;


    public ScheduledExecutorService scheduler;
    /**
     * Wall-clock millis the run counts from; while paused, each tick and resumePlan recompute it
     * so that now minus startTime equals the active time before the pause.
     */
    public long startTime;
    public long elapsedTime;
    /**
     * Countdown length in millis, minutes times 60,000; a 25-minute plan gives 1,500,000.
     */
    public int durationMillis;


    public NotificationCompat.Builder notificationBuilder;

    public PendingIntent pauseIntent;
    public PendingIntent refreshIntent;
    public PendingIntent continueIntent;
    public PendingIntent completeIntent;
    public NotificationCompat.Action pauseAction;
    public NotificationCompat.Action refreshAction;
    public NotificationCompat.Action continueAction;
    public NotificationCompat.Action completeAction;


    /**
     * False when the system has notifications off for the app, and after finish or destroy; pause,
     * resume and refreshDisplay touch the ongoing notification only while it is true.
     */
    public boolean notificationsEnabled = true;
    public long notifyWhen;


    public PlanDao planDao;
    public CompletePlanDao completePlanDao;
    public CompletePlan completePlan;
    public boolean showWaterLogo;
    public boolean logoShown;


    public PendingIntent sleepHintIntent;
    public AlarmManager alarmManager;
    /**
     * Rest length read from preferences with a default of 30; the tick reloads it when the
     * settings screen flags a change.
     */
    public int restTimeCount = PreferencesHelper.prefs.getInt("rest_time_count", 30);
    /**
     * Written by the action handlers on the main thread and read by the tick thread, hence
     * volatile.
     */
    public static volatile boolean paused;
    public boolean pendingFlag = false;
    public boolean stateFlag = false;
    public int sleepHintAlarmCount = 0;


    /**
     * Returned by onBind; it adds no methods of its own.
     */
    public final class TimerBinder extends Binder {}

    public interface TimerCallback {
        /**
         * Receives elapsed millis when isStopWatch is true, otherwise the remaining millis of the
         * countdown.
         */
        void showTime(long time, boolean isStopWatch);

        void showMessage(String str);

        void onPaused();

        void onResumed();
    }

    public final void scheduleWakeAlarm() {
        // Type 0 is the stopwatch, which has no end to wake for; a paused run gets its alarm from
        // resumePlan instead.
        if (plan.getType() == 0) return;
        if (paused) return;
        elapsedTime = System.currentTimeMillis() - startTime;
        // This works out to startTime + durationMillis: with startTime at T and a 25-minute plan,
        // the alarm fires at T + 1,500,000 whatever the current time is.
        long alarmTime = System.currentTimeMillis() + durationMillis - elapsedTime;
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, MyWakeReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        // From API 23 the alarm may also fire during Doze idle; older versions only have setExact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
    }

    /**
     * Cancels the alarm that scheduleWakeAlarm set; the intent matches it.
     */
    public final void cancelWakeAlarm() {
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, MyWakeReceiver.class), 0));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Log.e("TAG", "onBind");
        // The plan comes only from this extra, and the code below uses it without a check, so a
        // bind must carry it.
        this.plan = (Plan) intent.getSerializableExtra("plan");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Shuts down any scheduler left from an earlier bind before a new one replaces it.
        if (plan != null || scheduler != null) {
            stopScheduler();
        }


        paused = false;
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A single thread, so ticks never overlap one another.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        planDao = AppDatabase.getInstance(this).planDao();
        completePlanDao = AppDatabase.getInstance(this).completePlanDao();

        // Joined, so the load finishes before the timer is set up and the first tick runs.
        Thread lcp = new Thread(new LoadCompletePlanTask(this));
        lcp.start();
        try {
            lcp.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        timerIdle = false;
        durationMillis = plan.getMinutes() * 60 * 1000;

        scheduleWakeAlarm();

        //检测通知是否被允许
        //判断发送通知前
        SharedPreferences prefs = PreferencesHelper.appPrefs;
        // areNotificationsEnabled exists from API 24; earlier versions are treated as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager mNM = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationsEnabled = mNM.areNotificationsEnabled();
        } else {
            notificationsEnabled = true;
        }

        // With notifications off, the service is not put in the foreground, and no builder or
        // actions are created.
        if (notificationsEnabled) {


            // Channels are needed from API 26, so the channel is created before anything is posted
            // to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = TimingChannelFactory.create();
                ChannelSetup.configure(channel);
                notificationManager.createNotificationChannel(channel);
            }


            Intent contentIntent = new Intent(UpdateTimeService.this, WindowTimeActivity.class);
            contentIntent.putExtra("pid", plan.getPid());
            contentIntent.putExtra("notify_come_in", true);

            // TaskStackBuilder adds any parent activities declared for WindowTimeActivity, so Back
            // from the opened screen leads there instead of out of the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(contentIntent);

            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent p = new Intent(this, UpdateTimeService.class);
            p.putExtra("action", "pause");
            // Each action intent gets its own data because PendingIntent matching ignores extras;
            // with the same request code 0, the four would otherwise resolve to one PendingIntent.
            p.setData(Uri.parse(1+""));
            pauseIntent = PendingIntent.getService(this, 0, p, PendingIntent.FLAG_CANCEL_CURRENT);
            Intent c = new Intent(this, UpdateTimeService.class);
            c.putExtra("action", "continue");
            c.setData(Uri.parse(2+""));
            continueIntent = PendingIntent.getService(this, 0, c, 0);
            Intent h  = new Intent(this, UpdateTimeService.class);
            h.putExtra("action", "complete");
            h.setData(Uri.parse(3+""));
            completeIntent = PendingIntent.getService(this, 0, h, 0);
            Intent r = new Intent(this, UpdateTimeService.class);
            r.putExtra("action", "refresh");
            r.setData(Uri.parse(4+""));
            refreshIntent = PendingIntent.getService(this, 0, r, 0);

            // The actions come back through onStartCommand under their "action" extra; "refresh"
            // matches no case there, so its only effect is the watermark preference being read
            // again.
            pauseAction = new NotificationCompat.Action(0, "暂停", pauseIntent);
            refreshAction = new NotificationCompat.Action(0, "刷新", refreshIntent);
            continueAction = new NotificationCompat.Action(0, "继续", continueIntent);
            completeAction = new NotificationCompat.Action(0, "结束", completeIntent);

            notificationBuilder = new NotificationCompat.Builder(this, "timing_notification");  //设置通知内容
            notificationBuilder.setContentTitle(plan.getName());
            notificationBuilder.setContentText("正在计时");
            notificationBuilder.setWhen(notifyWhen);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification2);
            notificationBuilder.setContentIntent(pendingIntent);   //设置pendingintent
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                // The first buttons follow the stored pause flag: continue and complete when
                // paused, pause and refresh otherwise; pausePlan and resumePlan later swap these
                // pairs.
                if (plan.isPause()) {
                    if (continueAction != null) notificationBuilder.addAction(continueAction);
                    if (completeAction != null) notificationBuilder.addAction(completeAction);
                } else {
                    if (pauseAction != null) notificationBuilder.addAction(pauseAction);
                    if (refreshAction != null) notificationBuilder.addAction(refreshAction);
                }

            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            Notification notification = notificationBuilder.build();
            // ONLY_ALERT_ONCE keeps the 250 ms updates from alerting again; ONGOING and NO_CLEAR
            // keep the notification from being swiped away.
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;

            // Id 2 is the ongoing timer notification: updateNotification replaces it, and finish
            // and destroy cancel it. The completion notice uses id 1.
            startForeground(2, notification);
        }


        // Runs at once, then 250 ms after each tick ends; the binder is returned only after all
        // the setup above.
        scheduler.scheduleWithFixedDelay(tickTask, 0, 250, TimeUnit.MILLISECONDS);


        return binder;
    }

    public final void cancelSleepHintAlarm() {
        // Returns early, logging the count, when the counter shows no alarm outstanding.
        if (sleepHintAlarmCount == 0) {
            Log.e("TAG", "cancelAlarmRegularPlaySleepHint sleepHintAlarmCount异常，请排查" + sleepHintAlarmCount);
            return;
        }
        // The counter drops only when an intent is held to cancel.
        if (sleepHintIntent != null) {
            alarmManager.cancel(sleepHintIntent);  //取消下一次闹钟
            sleepHintAlarmCount --;
        }
    }


    public final void updatePauseState(boolean b) {
        //同步写入数据库
        Thread tt = new Thread(new Runnable() {
            @Override
            public final void run() {
                planDao.setPause(plan.getPid(), b);
            }
        });
        tt.start();
        try {
            tt.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }



    @Override
    public final void onDestroy() {
        Log.e("TAG", "onDestroy");
        // Cleared first, so a tick still running does not post notification 2 again after it is
        // cancelled.
        notificationsEnabled = false;
        stopForeground(true);
        try {
            notificationManager.cancel(2);
        } catch (Exception ignored) {
        }
        stopScheduler();
        cancelSleepHintAlarm();
        // A run that ended before its countdown leaves no wake alarm behind.
        cancelWakeAlarm();

        super.onDestroy();
    }



    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("TAG", "onStartCommand");

        // Read again on every start command, so any notification action, refresh included, picks
        // up a changed watermark setting.
        showWaterLogo = PreferencesHelper.prefs.getBoolean("show_timing_water_logo", false);

        // A START_STICKY restart can deliver a null intent, hence the check.
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "pause":
                        pausePlan();
                        break;
                    case "continue":
                        resumePlan();
                        break;
                    case "complete":
                        finishPlan(false);
                        break;
                }
            }
        }

        return START_STICKY;
    }

    public final void finishPlan(boolean b) {
        // Hides the watermark first; the listener must implement WaterLogoTimerCallback for this
        // cast to succeed.
        if (listener != null) {
            ((WaterLogoTimerCallback) listener).updateLogo(false);
        }
        notificationsEnabled = false;
        stopForeground(true);
        try {
            notificationManager.cancel(2);
        } catch (Exception ignored) {
        }
        updatePauseState(false);
        // b forces a save when the countdown ran out; otherwise the run is kept only if startTime
        // lies at least 5,000 ms back, so ending 3 s in discards it and shows "少于5秒".
        if (b || System.currentTimeMillis() - startTime >= 5000) {
            completePlan.setPause(false);
            completePlan.setBeginTime(startTime);
            completePlan.setCompleteTime(System.currentTimeMillis());
            // The save is joined, so the record is written before the scheduler stops and the
            // service ends.
            Thread sc = new Thread(new SaveCompletePlanTask(this));
            sc.start();
            try {
                sc.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Both branches reset the stored cpid to -1, as pausePlan does; resumePlan stores the
            // record's own cpid again.
            PreferencesHelper.setCpid(-1L);

            stopScheduler();
            if (listener != null) listener.showMessage("计划结束");
        } else {
            PreferencesHelper.setCpid(-1L);
            Thread dp = new Thread(new DiscardPlanTask(this));
            dp.start();
            try {
                dp.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            stopScheduler();
            if (listener != null) listener.showMessage("少于5秒");
        }
        stopSelf();
    }

    public final void resumePlan() {
        completePlan.setPause(false);
        // Cleared first, so a tick in between no longer rebuilds startTime from the moved begin
        // time.
        paused = false;
        // Restores the active time from before the pause: with begin 1,000, pause at 61,000 and
        // resume at 100,000, startTime becomes 40,000, so elapsed time carries on from 60,000.
        startTime = System.currentTimeMillis() - (completePlan.getPauseTime() - completePlan.getBeginTime());
        // The begin time moves with startTime, so a later pause measures from the shifted start.
        completePlan.setBeginTime(startTime);

        Thread ups = new Thread(new UpdatePlanPauseTask(this));
        ups.start();
        try {
            ups.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        updatePauseState(false);
        PreferencesHelper.setCpid(completePlan.getCpid());
        if (listener != null) listener.onResumed();
        if (notificationsEnabled) {
            NotificationCompat.Action[] actions = {pauseAction, refreshAction};
            // Filled apart and then swapped in, so a tick building the notification never sees
            // the list change.
            ArrayList<NotificationCompat.Action> list = new ArrayList<>();
            for (NotificationCompat.Action action : actions) {
                if (action != null) list.add(action);
            }
            notificationBuilder.mActions = list;
            refreshDisplay();
        }

        new Thread(new z0_2(12, this)).start();
        // The wake alarm that pausePlan cancelled is set again for the shifted end time.
        scheduleWakeAlarm();

    }

    public final void stopScheduler() {
        // Marked idle before shutdown; shutdownNow also interrupts a running tick, which is how
        // the countdown end stops the scheduler from inside tickTask.
        timerIdle = true;
        ExecutorService scheduler = this.scheduler;
        if (scheduler != null && !scheduler.isShutdown()) {
            this.scheduler.shutdownNow();
        }
    }

    public final void updateNotification(long display) {
        // The text prefix follows the shared paused flag; notifying with id 2 replaces the
        // foreground notification in place.
        if (paused) {
            notificationBuilder.setContentText("已暂停计时  " + TimeFormatter.format(display));
        } else {
            notificationBuilder.setContentText("正在计时  " + TimeFormatter.format(display));
        }
        notificationManager.notify(2, notificationBuilder.build());
    }
    public final void pausePlan() {
        // Each tick and resumePlan measure the frozen active time against the pause time recorded
        // here.
        completePlan.setPause(true);
        completePlan.setPauseTime(System.currentTimeMillis());
        paused = true;


        Thread ups = new Thread(new UpdatePlanPauseTask(this));
        ups.start();
        try {
            ups.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        updatePauseState(true);
        PreferencesHelper.setCpid(-1L);

        if (listener != null) listener.onPaused();
        if (notificationsEnabled) {
            // The same swap as in resumePlan, using the continue and complete pair.
            NotificationCompat.Action[] actions = {continueAction, completeAction};
            ArrayList<NotificationCompat.Action> list = new ArrayList<>();
            for (NotificationCompat.Action action : actions) {
                if (action != null) list.add(action);
            }
            notificationBuilder.mActions = list;
            refreshDisplay();

        }
        cancelSleepHintAlarm();
        // The end-of-countdown alarm waits while paused; resumePlan sets it again.
        cancelWakeAlarm();
    }

    public final void refreshDisplay() {
        // Type 0 counts up, and the other types count down: 600,000 ms into a 1,500,000 ms plan,
        // the listener and notification get 900,000.
        if (plan.getType() == 0) {
            if (listener != null) listener.showTime(elapsedTime, true);
            if (notificationsEnabled) updateNotification(elapsedTime);
        } else {
            long frameTimeRest = durationMillis - elapsedTime;
            if (listener != null) listener.showTime(frameTimeRest, false);
            if (notificationsEnabled) updateNotification(frameTimeRest);
        }
    }
    // 每250毫秒执行：更新计时、到时提醒并结束、刷新显示与水印
    public final TimerTask tickTask = new TimerTask() {
        @Override
        public final void run() {
            // While paused, startTime is rebuilt on each tick, so elapsedTime stays at pauseTime
            // minus beginTime however long the pause lasts.
            if (paused){
                startTime = System.currentTimeMillis() - (completePlan.getPauseTime() - completePlan.getBeginTime());
            }
            elapsedTime = System.currentTimeMillis() - startTime;
            if (plan.getType() != 0) {
                // Reaching the duration ends the run from this tick thread.
                if (elapsedTime >= durationMillis) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = CompleteChannelFactory.create();
                        ChannelValidator.validate(channel);
                        notificationManager.createNotificationChannel(channel);
                    }


                    // A separate builder and id 1 keep the completion notice apart from the
                    // ongoing one, and auto-cancel removes it when tapped.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(UpdateTimeService.this, "complete_notification");
                    notificationBuilder.setSmallIcon(R.drawable.ic_notification2);
                    notificationBuilder.setAutoCancel(true);
                    Intent contentIntent = new Intent(UpdateTimeService.this, MainActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(UpdateTimeService.this, 0, contentIntent, 0);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setContentTitle(plan.getName() + "，计时结束");
                    notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                    Notification notification = notificationBuilder.build();
                    notificationManager.notify(1, notification);
                    // Per-plan setting: -1 defers to the vibrate_hint preference (default true), 0
                    // turns vibration off, and any other value vibrates. The pattern waits 0 ms,
                    // vibrates 500, pauses 500 and vibrates 500, without repeating.
                    int hintSetting = planDao.getCompleteVibrateSetting(plan.getPid());
                    if (hintSetting == -1) {
                        boolean random = PreferencesHelper.prefs.getBoolean("vibrate_hint", true);
                        if (random) {
                            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                            vibrator.vibrate(new long[]{0, 500, 500, 500},-1);
                        }
                    } else if (hintSetting != 0) {
                        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                        vibrator.vibrate(new long[]{0, 500, 500, 500},-1);
                    }

                    // Sound follows the same three-way rule, where -1 also reads the vibrate_hint
                    // preference.
                    hintSetting = planDao.getCompleteSoundSetting(plan.getPid());
                    if (hintSetting == -1) {
                        boolean random = PreferencesHelper.prefs.getBoolean("vibrate_hint", true);
                        if (random) {
                            SoundPlayer.play(UpdateTimeService.this, R.raw.hint);
                        }
                    } else if (hintSetting != 0) {
                        SoundPlayer.play(UpdateTimeService.this, R.raw.hint);
                    }

                    // finishPlan(true) saves whatever the 5 s rule says. The tick still goes on to
                    // refreshDisplay once, which then reaches only the listener because
                    // notificationsEnabled is false by now.
                    finishPlan(true);
                    timerIdle = true;
                }
            }

            refreshDisplay();

            // A flag set from the settings screen makes the next tick reload the rest count, and
            // the flag is then cleared.
            if (SettingsActivity.State.restTimeChanged) {
                restTimeCount = PreferencesHelper.prefs.getInt("rest_time_count", 30);
                SettingsActivity.State.restTimeChanged = false;
            }

            // logoShown keeps what updateLogo returns, so the logo is requested on each running
            // tick until it reports shown, and hidden when paused. A failing call, such as one on
            // a null listener, is only logged, and the next tick tries again.
            if (!paused && showWaterLogo && !logoShown) {
                try {
                    logoShown = ((WaterLogoTimerCallback) listener).updateLogo(true);
                } catch (Exception e) {
                    Log.e("TAG", "exception:" + e);
                }
            }
            if (paused && showWaterLogo && logoShown) {
                try {
                    logoShown = ((WaterLogoTimerCallback) listener).updateLogo(false);
                } catch (Exception e) {
                    Log.e("TAG", "exception:" + e);
                }
            }
        }
    };
}
