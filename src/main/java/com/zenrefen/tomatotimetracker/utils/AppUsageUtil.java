package com.zenrefen.tomatotimetracker.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

/** Usage access (UsageStatsManager): whether the app has it, and the settings page that grants it. */
public class AppUsageUtil {
    private final Context context;

    public AppUsageUtil(Context context) {
        this.context = context;
    }

    public boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public boolean hasUsagePermission() {
        return hasPermission();
    }

    public boolean isGranted() {
        return hasPermission();
    }

    public void requestPermission() {
        requestPermission(0);
    }

    public void requestUsagePermission(int requestCode) {
        requestPermission(requestCode);
    }

    public void requestPermission(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
