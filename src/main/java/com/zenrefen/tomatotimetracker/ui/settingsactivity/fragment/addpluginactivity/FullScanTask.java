/*
 * Scans the whole launcher list when it has no more entries than threadCount. After collectApps
 * returns, it shuts the pool and posts appList to the adapter itself rather than relying on the
 * finishedTaskCount check inside collectApps, which counts up to threadCount.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.addpluginactivity;

import android.content.pm.ResolveInfo;

import java.util.List;

public final class FullScanTask implements Runnable {
    public final AppQueryTask queryTask;
    public final List<ResolveInfo> resolveInfos;
    @Override
    public void run() {
        ChooseAppActivity.collectApps(queryTask.activity, resolveInfos);
        ChooseAppActivity activity = queryTask.activity;
        activity.scanExecutor.shutdown();
        activity.runOnUiThread(() -> {
            activity.appListAdapter.setData(activity.appList);
        });
    }
    public FullScanTask(AppQueryTask queryTask, List<ResolveInfo> resolveInfos) {
        this.queryTask = queryTask;
        this.resolveInfos = resolveInfos;
    }
}
