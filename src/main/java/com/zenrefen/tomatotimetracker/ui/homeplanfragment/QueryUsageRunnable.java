/*
 * Runs off the main thread to add up each app's foreground time between startTime and endTime from
 * the system's usage events. It turns the totals into labelled items with icons, sorts them
 * longest first and hands them to UpdateUsageListRunnable on the activity's UI thread. Each
 * package keeps an AppUsageStat whose lastResumeTime marks an open foreground spell and whose
 * totalTime sums the closed ones.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.content.Context;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import model.AppUsageItem;
import model.AppUsageStat;

public final class QueryUsageRunnable implements Runnable {

    public final DayUseAppTimeActivity activity;           //对应的Acitvity
    public final long startTime;
    public final long endTime;

    public QueryUsageRunnable(DayUseAppTimeActivity activity, long startTime, long endTime) {
        this.activity = activity;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {

        UsageStatsManager usageStatsManager = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);

        //从系统中取出一段时间app的使用信息的事件
        UsageEvents events = usageStatsManager.queryEvents(startTime, endTime);

        //记录某app总共使用了多长时间
        HashMap<String, AppUsageStat> usageStatHashMap = new HashMap<>();

        //依次取出事件
        while (events.hasNextEvent()) {

            UsageEvents.Event event = new UsageEvents.Event();

            //从系统中获取
            events.getNextEvent(event);

            // The record is created before the event is counted, so the first session counts too.
            if (!usageStatHashMap.containsKey(event.getPackageName())) {
                usageStatHashMap.put(event.getPackageName(), new AppUsageStat());
            }
            //记录已在上面建立，所以某app的第一个事件也计入
            if (usageStatHashMap.containsKey(event.getPackageName())) {
                AppUsageStat appUsageStat = usageStatHashMap.get(event.getPackageName());
                int eventType = event.getEventType();
                if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    // lastResumeTime marks the start of a foreground spell; 0 means no spell is
                    // open.
                    appUsageStat.lastResumeTime = event.getTimeStamp();
                }
                if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    // A background event with no open spell, such as for an app already in front
                    // at startTime, adds nothing, and a spell still open at endTime is not
                    // counted. A foreground at 10:00:00 followed by a background at 10:05:00 adds
                    // 300,000 ms.
                    if (appUsageStat.lastResumeTime != 0) {
                        appUsageStat.totalTime += event.getTimeStamp() - appUsageStat.lastResumeTime;
                        appUsageStat.lastResumeTime = 0;
                    }
                }
            } else {
                // Not reached: the record is created above, so the first event counts too.
                usageStatHashMap.put(event.getPackageName(), new AppUsageStat());
            }
        }

        //将使用信息转换为可以直接显示的类型
        List usageList = new ArrayList<>();

        Set<String> packages = usageStatHashMap.keySet();
        PackageManager packageManager = activity.getPackageManager();
        for (String packageName : packages) {

            AppUsageStat usageStat = usageStatHashMap.get(packageName);

            long time = usageStat.totalTime;

            // Only apps used for more than one second are listed, and this app itself is left out.
            if (time > 1000 && !packageName.equals(activity.getPackageName())) {

                String launcherPackageName;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
                // When HOME resolves to the package android or to no activity, no launcher is
                // excluded; otherwise the default home app is dropped from the list.
                if(resolveInfo.activityInfo!=null && !resolveInfo.activityInfo.packageName.equals("android")){
                    launcherPackageName = resolveInfo.activityInfo.packageName;
                }else{
                    launcherPackageName = "";
                }

                if(!packageName.equals(launcherPackageName)){
                    try {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        usageList.add(new AppUsageItem(packageManager.getApplicationLabel(applicationInfo).toString(), time, packageManager.getApplicationIcon(packageName)));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Longest time first, per UsageTimeComparator.
        Collections.sort(usageList, new UsageTimeComparator());

        activity.runOnUiThread(new UpdateUsageListRunnable(this, (ArrayList) usageList));
    }

}
