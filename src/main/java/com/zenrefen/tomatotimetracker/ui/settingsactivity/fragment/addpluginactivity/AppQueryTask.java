/*
 * Runs on scanExecutor, lists the launcher activities and hands them to scan tasks on the same
 * pool. With more entries than threadCount the list is cut into threadCount ChunkScanTasks, whose
 * completion is counted in collectApps. Otherwise one FullScanTask scans all of them.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.addpluginactivity;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class AppQueryTask implements Runnable {
    public final ChooseAppActivity activity;
    public AppQueryTask(final ChooseAppActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = activity.packageManager.queryIntentActivities(intent, 0);
        if (resolveInfos.size() > activity.threadCount) {
            // 如果要扫描的任务数量超过线程池并行执行的线程数的话，则分割resolveInfos列表
            int k = resolveInfos.size() / activity.threadCount;
            for (int i = 0; i < activity.threadCount; i++) {
                // 最后一段包含除不尽的剩余部分
                List<ResolveInfo> chunkList = resolveInfos.subList(i*k, i == activity.threadCount - 1 ? resolveInfos.size() : i*k+k);
                activity.scanExecutor.submit(new ChunkScanTask(this, chunkList));
            }
        } else {
            activity.scanExecutor.submit(new FullScanTask(this, resolveInfos));
        }
    }
}
