/*
 * While started, checks in the background every 200 ms which app was used most recently and brings
 * MainActivity to the front whenever that app is a different package. Polling runs on a plain
 * thread from onCreate until onDestroy sets stopped, which ends the loop after its current sleep.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zenrefen.tomatotimetracker.MainActivity;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class LockPhoneService extends Service {
    public UsageStatsManager usageStatsManager;
    public List<UsageStats> recentUsageStats;
    /**
     * Volatile so the polling thread sees the write made by onDestroy on the main thread.
     */
    public volatile boolean stopped = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    // UsageStatsManager exists from LOLLIPOP on; below that the loop only sleeps.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        checkForegroundApp();
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public final void checkForegroundApp() {
        long endTime = System.currentTimeMillis();
        // Looks back two seconds from now.
        long beginTime = endTime - 1000 * 2;

        // 从给定的时间段内查询应用程序使用情况统计信息。
        recentUsageStats = usageStatsManager.queryUsageStats
                (UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
        if (recentUsageStats == null || recentUsageStats.isEmpty()) {
            return;
        }
        // 排序
        SortedMap<Long, UsageStats> sortedMap = new TreeMap<>();
        for (UsageStats usageStats: recentUsageStats) {
            sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
        }
        if (sortedMap.isEmpty()) {
            return;
        }
        if ("com.zenrefen.tomatotimetracker"
                .equals(sortedMap.get(sortedMap.lastKey()).getPackageName())) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Starting an activity from a Service context requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }
}
