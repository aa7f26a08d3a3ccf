/*
 * Scans one slice of the launcher list from AppQueryTask; stopping the pool and the final UI
 * update are left to the finishedTaskCount check inside collectApps.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.addpluginactivity;

import android.content.pm.ResolveInfo;

import java.util.List;

public final class ChunkScanTask implements Runnable {
    public final AppQueryTask queryTask;
    public final List<ResolveInfo> resolveInfos;
    public ChunkScanTask(AppQueryTask queryTask, List<ResolveInfo> resolveInfos) {
        this.queryTask = queryTask;
        this.resolveInfos = resolveInfos;
    }
    @Override
    public void run() {
        ChooseAppActivity.collectApps(queryTask.activity, resolveInfos);
    }
}
