/*
 * Watches the accelerometer and, when the phone is turned from face up to face down while a plan
 * is timing or paused, opens WindowTimeActivity for that plan and vibrates. onCreate registers the
 * service for sensor events and onDestroy unregisters it, and the static running flag is true
 * between the two. onSensorChanged arms on a face-up reading and fires on the next face-down
 * reading. Launches are at least one second apart, and the database lookup and launch run on a new
 * thread.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.zenrefen.tomatotimetracker.database.AppDatabase;

import app.database.plan.PlanDao;
import com.zenrefen.tomatotimetracker.database.Plan;

import app.util.PreferenceStore;

public class FlipService extends Service implements SensorEventListener {
    public static boolean running;
    public SensorManager sensorManager;
    public Vibrator vibrator;
    public Sensor sensor;
    /**
     * Set by a face-up reading and cleared by the next face-down one, so a face-down reading only
     * counts after the phone was seen face up.
     */
    public boolean flippedUp = false;
    public int pid = -1;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); // 获取传感器管理器引用
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);  // 获取加速传感器
        }
        if (sensor != null) {
            Log.e("FlipService", "注册加速器成功");
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL); // 注册监听
        }
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        running = false;
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 手机先正面朝上，再翻转为背面朝上时触发
        if (!flippedUp && event.values[2] >= 8) {
            flippedUp = true;
        } else if (flippedUp && event.values[2] <= -8) {
            flippedUp = false;
            // Either a running id or a saved latest plan lets the check go on, but the plan opened
            // is always the one in latest_run_plan.
            if (PreferenceStore.getRunningCpid() != -1 || PreferenceStore.tomatoPrefs.getInt("latest_run_plan", -1) != -1) {
                pid = PreferenceStore.tomatoPrefs.getInt("latest_run_plan", -1);
                if (pid != -1) {
                    // A flip within 1000 ms of the last launch is ignored. lastFlipTime starts at
                    // construction, so a flip in the first second after the service is created is
                    // ignored too.
                    if (System.currentTimeMillis() - lastFlipTime < 1000) {
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The lookup runs on this new thread, not on the sensor callback
                                // thread.
                                PlanDao planDao = AppDatabase.getDatabase(FlipService.this).getPlanDao();
                                // If the pid has no row, nothing is opened.
                                Plan plan = planDao.findByPid(pid);
                                // Only a plan that is timing or paused is opened.
                                if (plan == null || (PreferenceStore.getRunningCpid() == -1 && !plan.isPause())) {
                                    return;
                                }
                                Intent intent = new Intent(FlipService.this, WindowTimeActivity.class);
                                intent.putExtra("pid", pid);
                                intent.putExtra("flip", true);
                                // A new task flag is needed to start an activity from a service
                                // context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                vibrator.vibrate(300);
                            } catch (RuntimeException e) {
                            }
                        }
                    }).start();
                    // Set as soon as the thread is started, whether or not the activity ends up
                    // opening.
                    lastFlipTime = System.currentTimeMillis();
                }
            }
        }
    }

    public long lastFlipTime = System.currentTimeMillis();

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
