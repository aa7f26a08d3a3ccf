/*
 * Runs a plan's timer as a bound service. onBind reads the plan from the bind intent, prepares the
 * DAOs, optionally posts an ongoing notification with buttons, and starts ticker once a second on
 * a single-thread scheduler. Each tick derives elapsed time from pauseOffset, ends countdown plans
 * at limitMillis, and pushes the value to the attached TimerCallback and the notification through
 * refreshProgress. Pause, resume and stop rewrite timingRecord, the plan's pause flag and the
 * running-cpid preference. The notification buttons reach them through onStartCommand. Fields such
 * as paused, pauseOffset and elapsed are written by the ticker thread and by callers of these
 * methods.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.database.plan.CompletePlan;
import app.database.plan.Entity;
import app.database.plan.PlanDao;
import app.database.plan.RecordDao;
import app.ui.listener2.TimeUpdateTask;
import app.util.PreferenceStore;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;

import java.util.ArrayList;
import java.util.TimerTask;

import time.DateUtil;
import util.SoundPlayer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A client binds, takes the service through ThisBinder.getService and then calls setCallback; the
 * service ends itself with stopSelf once stopTiming runs.
 */
public class UpdateTimeService extends Service {

    public NotificationCompat.Action pauseAction;
    public NotificationCompat.Action refreshAction;
    public NotificationCompat.Action continueAction;
    public NotificationCompat.Action completeAction;

    public PendingIntent pauseIntent;
    public PendingIntent continueIntent;
    public PendingIntent completeIntent;
    public PendingIntent refreshIntent;

    public NotificationCompat.Builder notificationBuilder;
    public ThisBinder binder = new ThisBinder();
    public boolean notificationEnabled = true;
    public NotificationManager notificationManager;
    /**
     * Receiver of ticks and state changes, null until setCallback; every use of this field checks
     * it for null first.
     */
    public TimerCallback callback;
    /**
     * Created fresh in each onBind and shut down by stopScheduler; setCallback treats a shut-down
     * scheduler as a finished timing.
     */
    public ScheduledExecutorService scheduler;

    public long startTime;
    /**
     * Wall-clock start of the timing with paused spans shifted out, so each tick sets elapsed to
     * now minus this value; stopTiming saves it as the record's beginTime.
     */
    public long pauseOffset;
    /**
     * Milliseconds counted so far, recomputed each tick; count-up plans show it directly,
     * countdown plans show limitMillis minus it.
     */
    public long elapsed;
    public boolean reachedLimit;
    /**
     * Countdown length in ms from the plan's minutes, set in onBind: 25 minutes gives 25*60*1000 =
     * 1,500,000.
     */
    public int limitMillis;
    public boolean paused;

    public CompletePlan timingRecord;
    public Plan plan;
    public PlanDao planDao;
    public RecordDao recordDao;

    /**
     * A completed run, or one with at least 5 seconds of elapsed time (now minus pauseOffset), is
     * saved with its adjusted begin time and the current completion time; a shorter one is deleted
     * from the records. Both paths clear the running cpid, stop the ticker and tell the callback
     * before stopSelf. Example: pressing the complete button 3 seconds after start deletes the
     * record and reports the short-run reason.
     */
    public void stopTiming(boolean completed){
        // Clears notificationEnabled, so the refreshProgress that follows in the same tick no
        // longer touches the removed notification.
        stopForegroundNotification();
        setPlanPaused(false);

        if(completed||System.currentTimeMillis()-pauseOffset>=5*1000){ //完整
            timingRecord.pause = false;
            // pauseOffset already has paused stretches shifted out, so the saved span covers the
            // counted time rather than the wall-clock span.
            timingRecord.beginTime = pauseOffset;
            timingRecord.completeTime = System.currentTimeMillis();
            saveTimingRecord();
            // -1 marks that no timing is running; WindowTimeActivity checks this value when it
            // starts.
            PreferenceStore.saveRunningCpid(-1);
            stopScheduler();

            if (callback != null) {
                callback.onFinished("计划结束");
            }

        }else{ //不完整
            PreferenceStore.saveRunningCpid(-1);
            deleteRecord();
            stopScheduler();

            if (callback != null) {
                callback.onFinished("少于5秒");
            }
        }
        stopSelf();
    }

    /**
     * Freezes the timer: pauseTime is recorded and saved, and from then on each tick recomputes
     * pauseOffset so elapsed stays at pauseTime minus beginTime. The running cpid is cleared while
     * paused and restored by resumeTiming; with notifications on, the buttons switch to continue
     * and complete.
     */
    public void pauseTiming(){
        timingRecord.pause = true;
        timingRecord.pauseTime = System.currentTimeMillis();
        paused = true;
        saveTimingRecord();
        setPlanPaused(true);
        PreferenceStore.saveRunningCpid(-1);

        if (callback != null) {
            callback.onPaused();
        }
        if (notificationEnabled) {
            setNotificationActions(continueAction,completeAction);
        }
    }

    /**
     * Shifts the start forward by the paused span so counting continues where it stopped. Example:
     * beginTime 1,000,000 and pauseTime 1,060,000 leave 60,000 ms counted; resuming at 2,000,000
     * sets pauseOffset and beginTime to 1,940,000, so a tick one second later shows 61,000.
     */
    public void resumeTiming(){
        timingRecord.pause = false;
        // Cleared first, so a tick in between no longer recomputes pauseOffset from the moved
        // beginTime.
        paused = false;
        pauseOffset = System.currentTimeMillis()-(timingRecord.pauseTime-timingRecord.beginTime);
        timingRecord.beginTime = pauseOffset;
        saveTimingRecord();
        setPlanPaused(false);
        // Restores the running cpid that pauseTiming cleared.
        PreferenceStore.saveRunningCpid(timingRecord.cpid);

        if (callback != null) {
            callback.onResumed();
        }
        if (notificationEnabled) {
            setNotificationActions(pauseAction,refreshAction);
        }
    }

    /**
     * Runs on the scheduler thread, not the main thread, so every callback it triggers reaches the
     * client off the UI thread.
     */
    public final TimerTask ticker = new TimerTask() {
        @Override
        public void run() {
            if(paused){
                // While paused this keeps elapsed fixed: now minus (now minus counted time) is the
                // counted time, e.g. 60,000 ms for a pause one minute in.
                pauseOffset = System.currentTimeMillis()-(timingRecord.pauseTime - timingRecord.beginTime);
            }
            elapsed = System.currentTimeMillis() - pauseOffset;

            // Type 0 is the count-up kind and never ends on its own; any other type is a countdown
            // bounded by limitMillis.
            if(plan.getType()!=0){
                if (elapsed >= limitMillis) { //计时结束
                    showCompleteNotification();

                    // -1 means the plan follows the global hint setting; any other value turns the
                    // hint on when nonzero. The sound check below uses the same rule.
                    int vibrate = planDao.getVibrateByPid(plan.getPid());
                    if(vibrate==-1?PreferenceStore.isHintEnabled():vibrate!=0){
                        playHintVibration();
                    }

                    int music = planDao.getMusicByPid(plan.getPid());
                    if(music==-1?PreferenceStore.isHintEnabled():music!=0){
                        playHintSound();
                    }

                    // Called on this scheduler thread, so the callback's onFinished arrives off
                    // the UI thread.
                    stopTiming(true);
                    reachedLimit = true;
                }
            }

            // Still runs after a stop in the same tick; by then only the callback is updated,
            // because stopTiming cleared notificationEnabled.
            refreshProgress();

            // Fires on each whole half hour of counted time: elapsed 1,800,400 ms gives 1800
            // seconds and 1800 % 1800 == 0; zero seconds is excluded so the first tick does not
            // fire.
            if (elapsed / 1000 != 0 && (elapsed / 1000) % 1800 == 0) { //半小时标志性
                try{
                    boolean playTickingHint;
                    int ticking = planDao.getTickingByPid(plan.getPid());
                    if(ticking==-1){ //使用默认设置
                        // The default uses its own preference key, not the shared hint switch that
                        // vibration and sound fall back to.
                        playTickingHint = PreferenceStore.defaultPrefs.getBoolean("play_ticking_hint", true);
                    }else{
                        playTickingHint = ticking!=0;
                    }

                    if(playTickingHint&&!paused){
                        Intent intent = new Intent("com.example.play.ticking.hint");
                        // From Android O, manifest-declared receivers no longer get most implicit
                        // broadcasts, so the receiver is named explicitly.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            intent.setComponent(new ComponentName(getPackageName(), "com.zenrefen.tomatotimetracker.ui.windowtimeactivity.PlayHintSoundReceiver"));
                        }
                        sendBroadcast(intent);
                    }
                }catch (Exception ignored){}
            }
        }
    };

    /**
     * Handles the notification buttons, which start this service with an action extra.
     * START_STICKY lets the system restart the service with a null intent, which the null check
     * covers; actions without a case fall through the switch with no effect.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("TAG","onStartCommand");
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "pause":
                        pauseTiming();
                        break;
                    case "continue":
                        resumeTiming();
                        break;
                    case "complete":
                        stopTiming(false);
                        break;
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Sets up a timing for the plan in the bind intent. TimeUpdateTask gets this service after the
     * scheduler and DAOs are assigned, and is joined before limitMillis, the notification and the
     * ticker are set up.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("TAG","onBind");
        this.plan = (Plan) intent.getSerializableExtra("plan");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Shuts down any ticker from an earlier bind before a new scheduler replaces it.
        if(plan!=null||scheduler!=null){
            stopScheduler();
        }
        paused = false;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        planDao = AppDatabase.getDatabase(this).getPlanDao();
        recordDao = AppDatabase.getDatabase(this).getRecordDao();

        Thread thread = new Thread(new TimeUpdateTask(this));
        thread.start();
        try{
            // join blocks onBind until the task finishes; an interrupt only prints the trace and
            // carries on without waiting.
            thread.join();
        }catch (InterruptedException e){
            e.printStackTrace();
        };

        limitMillis = plan.getMinutes() * 60 * 1000;
        // Defaults to off, so unless the preference is set no notification, buttons or foreground
        // state are created and notificationBuilder is never assigned.
        this.notificationEnabled = PreferenceStore.defaultPrefs.getBoolean("timing_notification", false);

        if (notificationEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel timingNotificationChannel = new NotificationChannel("timing_notification", "计时通知", NotificationManager.IMPORTANCE_LOW);
                timingNotificationChannel.setDescription("通知栏显示计时的时间");
                notificationManager.createNotificationChannel(timingNotificationChannel);
            }
            Intent notificationIntent = new Intent(this, WindowTimeActivity.class);
            notificationIntent.putExtra("pid",plan.getPid());

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(notificationIntent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent pauseServiceIntent = new Intent(this, UpdateTimeService.class);
            pauseServiceIntent.putExtra("action", "pause");
            // Each intent gets its own data value so the four PendingIntents, all with request
            // code 0, count as different and do not replace one another.
            pauseServiceIntent.setData(Uri.parse("1"));
            pauseIntent = PendingIntent.getService(this, 0, pauseServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent continueServiceIntent = new Intent(this, UpdateTimeService.class);
            continueServiceIntent.putExtra("action", "continue");
            continueServiceIntent.setData(Uri.parse("2"));
            continueIntent = PendingIntent.getService(this, 0, continueServiceIntent, PendingIntent.FLAG_IMMUTABLE);
            Intent completeServiceIntent = new Intent(this, UpdateTimeService.class);
            completeServiceIntent.putExtra("action", "complete");
            completeServiceIntent.setData(Uri.parse("3"));
            completeIntent = PendingIntent.getService(this, 0, completeServiceIntent, PendingIntent.FLAG_IMMUTABLE);
            Intent refreshServiceIntent = new Intent(this, UpdateTimeService.class);
            refreshServiceIntent.putExtra("action", "refresh");
            refreshServiceIntent.setData(Uri.parse("4"));
            refreshIntent = PendingIntent.getService(this, 0, refreshServiceIntent, PendingIntent.FLAG_IMMUTABLE);

            pauseAction = new NotificationCompat.Action(0,"暂停",pauseIntent);
            refreshAction = new NotificationCompat.Action(0,"刷新",refreshIntent);

            continueAction = new NotificationCompat.Action(0,"继续",continueIntent);
            completeAction = new NotificationCompat.Action(0,"结束",completeIntent);

            notificationBuilder = new NotificationCompat.Builder(this, "timing_notification")
                    .setContentTitle(plan.getName())
                    .setContentText("正在计时")
                    .setWhen(startTime)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setColor(Color.WHITE);

            // The initial buttons follow the plan's stored pause flag, matching what pauseTiming
            // and resumeTiming later set.
            if(plan.isPause()){
                notificationBuilder.addAction(continueAction);
                notificationBuilder.addAction(completeAction);
            }else{
                notificationBuilder.addAction(pauseAction);
                notificationBuilder.addAction(refreshAction);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }
            Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            // updateNotification also posts under id 2, so each tick replaces this foreground
            // notification instead of adding one; the completion notice uses id 1.
            startForeground(2, notification);
        }

        // Initial delay 0 runs the first tick at once, then one every 1000 ms.
        scheduler.scheduleAtFixedRate(ticker, 0, 1000, TimeUnit.MILLISECONDS);

        int pid = plan.getPid();
        // WindowTimeActivity reads this key to reopen the running plan when a timing is already in
        // progress.
        PreferenceStore.tomatoPrefs.edit().putInt("latest_run_plan",pid).apply();
        return binder;
    };

    /**
     * Clearing notificationEnabled first makes refreshProgress and the button updates skip the
     * builder afterwards; stopForeground(true) also removes the notification.
     */
    public void stopForegroundNotification() {
        notificationEnabled = false;
        stopForeground(true);
    }

    /**
     * time is already the value to show: elapsed for count-up plans, time left for countdowns.
     */
    public void updateNotification(long time) {
        if (isPaused()) {
            notificationBuilder.setContentText("已暂停计时  " + DateUtil.formatTimer(time));
        } else {
            notificationBuilder.setContentText("正在计时  " + DateUtil.formatTimer(time));
        }
        notificationManager.notify(2, notificationBuilder.build());
    }

    /**
     * Needs onBind to have run, since scheduler is read here. It pushes the current value at once
     * so a newly attached screen need not wait for a tick, and reports a finish if the timing
     * ended before this callback was attached.
     */
    public void setCallback(TimerCallback callback) {
        this.callback = callback;
        refreshProgress();
        if(scheduler.isShutdown()){
            callback.onFinished("计划完成");
        }
    }

    public interface TimerCallback {
        /**
         * countUp is true only for type 0 plans, and then timeLeftMillis holds the elapsed time;
         * otherwise it holds the remaining time.
         */
        void onTick(boolean countUp, long timeLeftMillis);
        void onPaused();
        void onResumed();
        void onFinished(String reason);
    }

    public class ThisBinder extends Binder {
        public UpdateTimeService getService() {
            return UpdateTimeService.this;
        }
    };

    /**
     * Writes the flag as 1 or 0 on a worker thread and joins it, so the write has finished before
     * the caller goes on; an interrupt only prints the trace and returns without waiting.
     * saveTimingRecord and deleteRecord follow the same pattern.
     */
    public void setPlanPaused(boolean state){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 在事务中更新计划的暂停状态
                int pid = plan.getPid();
                int pause = state?1:0;
                planDao.updatePause(pid, pause);
            }
        });
        thread.start();
        try{
            thread.join();
        }catch (InterruptedException e){
            e.printStackTrace();
        };
    }

    /**
     * Replaces every button. Callers check notificationEnabled first, because notificationBuilder
     * exists only when notifications were enabled in onBind.
     * The buttons go into a new list that then replaces the old one, so a tick building the
     * notification never sees the list change.
     */
    public void setNotificationActions(NotificationCompat.Action... items) {
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
        for (NotificationCompat.Action item : items) {
            actions.add(item);
        }
        notificationBuilder.mActions = actions;
        // Reposts at once so the new buttons appear without waiting for the next tick.
        refreshProgress();
    }

    public void deleteRecord(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordDao.delete(timingRecord);
            }
        });
        thread.start();
        try{
            thread.join();
        }catch (InterruptedException e){
            e.printStackTrace();
        };
    }

    public boolean isPaused() {
        return paused;
    }

    public void stopScheduler(){
        // The guard lets stopTiming and onDestroy both call this; shutdownNow also drops the
        // pending ticks.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
    }

    public void playHintSound() {
        SoundPlayer.play(this, R.raw.hint);
    }

    public void saveTimingRecord() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordDao.insert(timingRecord);
            }
        });
        thread.start();
        try{
            thread.join();
        }catch (InterruptedException e){
            e.printStackTrace();
        };
    }

    /**
     * Posts a separate, auto-cancelling notice under id 1 on its own channel that opens
     * MainActivity, so it remains after stopForeground removes the timing notification.
     */
    public final void showCompleteNotification(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel completeNotificationChannel = new NotificationChannel("complete_notification", "倒计时完成通知", NotificationManager.IMPORTANCE_DEFAULT);
            completeNotificationChannel.setDescription("当倒计时计划完成，发送通知告知用户");
            notificationManager.createNotificationChannel(completeNotificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "complete_notification")
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),PendingIntent.FLAG_IMMUTABLE))
                .setContentTitle(plan.getName()+"，计时结束");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        Notification notification = builder.build();
        notificationManager.notify(1,notification);
    }

    /**
     * Example for a 25-minute countdown: limitMillis 1,500,000 and elapsed 60,000 send 1,440,000
     * as time left to the callback and the notification.
     */
    public void refreshProgress() {
        if (plan.getType() == 0) {
            if (callback != null) {
                callback.onTick(true, elapsed);
            }
            if (!notificationEnabled) return;
            updateNotification(elapsed);
        } else {
            if (callback != null) {
                callback.onTick(false, limitMillis - elapsed);
            }
            if (!notificationEnabled) return;
            updateNotification(limitMillis - elapsed);
        }
    }

    public void playHintVibration(){
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Wait 0 ms, vibrate 500, pause 500, vibrate 500; repeat index -1 plays the pattern once.
        long[] pattern = {0, 500, 500, 500};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Stops the notification and the ticker even when the service is destroyed without stopTiming.
     */
    @Override
    public void onDestroy() {
        Log.e("TAG","onDestroy");
        stopForegroundNotification();
        stopScheduler();
        super.onDestroy();
    }
}
