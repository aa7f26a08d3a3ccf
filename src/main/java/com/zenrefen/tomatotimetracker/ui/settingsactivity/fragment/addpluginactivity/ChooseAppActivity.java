/*
 * Shows the launchable apps on the device in a searchable list. onCreate wires the toolbar
 * SearchView to a single-thread searchExecutor and submits an AppQueryTask to a fixed pool sized
 * to the processor count. Scan tasks call collectApps, which fills the shared appList; once
 * finishedTaskCount reaches threadCount it shuts the pool and posts the list to the adapter on the
 * UI thread. Each query runs filterApps on the search thread, which posts either the full list or
 * the matching subset.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.addpluginactivity;

import android.app.SearchManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.tomatotimetracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import applist.AppInfo;
import applist.AppListAdapter;

import app.base.BaseActivity;

public class ChooseAppActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public PackageManager packageManager;

    // Adapter of the app list
    public AppListAdapter appListAdapter;

    // All apps.
    public final CopyOnWriteArrayList<AppInfo> appList = new CopyOnWriteArrayList<>();

    // 用来执行扫描app任务的线程池
    public ExecutorService scanExecutor;
    // 并行执行扫描app的线程数
    public int threadCount;

    // 已经完成扫描任务的线程数
    public final AtomicInteger finishedTaskCount = new AtomicInteger(0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_app);

        Toolbar toolbar = findViewById(R.id.toolbar);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // One thread runs the filters in submission order, so a later query's result is posted
        // after an earlier one's.
        searchExecutor = Executors.newSingleThreadExecutor();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchExecutor.submit(() -> {
                    filterApps(ChooseAppActivity.this, query);
                });
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                searchExecutor.submit(() -> {
                    filterApps(ChooseAppActivity.this, newText);
                });
                return true;
            }
        });

        toolbar.setNavigationOnClickListener((v) -> {
            finish();
        });

        // packageManager, appListAdapter, threadCount and scanExecutor are all read by the
        // background tasks, so they must be set before AppQueryTask is submitted below.
        packageManager = getPackageManager();

        RecyclerView recyclerView = findViewById(R.id.recycler_view_app_list);
        appListAdapter = new AppListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(appListAdapter);

        // threadCount is both the pool size and the number of chunks AppQueryTask makes for long
        // lists.
        threadCount = Runtime.getRuntime().availableProcessors();
        scanExecutor = Executors.newFixedThreadPool(threadCount);

        // 在后台线程中查询可启动的应用，避免阻塞主线程
        scanExecutor.submit(new AppQueryTask(this));

    }

    /**
     * Turns each ResolveInfo into an AppInfo with label, icon and package name and appends it to
     * appList, skipping this app's own launcher entries. Items from different chunks interleave in
     * whatever order the threads run, so appList has no fixed ordering.
     */
    public static void collectApps(ChooseAppActivity activity, List<ResolveInfo> resolveInfos) {
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.equals(activity.getPackageName())) {
                continue;
            }
            String appName = resolveInfos.get(i).activityInfo.applicationInfo.loadLabel(activity.packageManager).toString();
            String packageName = resolveInfos.get(i).activityInfo.packageName;
            Drawable icon = null;
            try {
                // The icon stays null when the package cannot be found, and the entry is still
                // added.
                icon = activity.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.toString();
            }
            AppInfo app = new AppInfo(appName, icon, packageName);
            activity.appList.add(app);
        }
        // incrementAndGet is atomic, so only the call whose increment yields threadCount shuts the
        // pool and posts the list.
        if (activity.finishedTaskCount.incrementAndGet() == activity.threadCount) {
            activity.scanExecutor.shutdown();
            activity.runOnUiThread(() -> {
                activity.appListAdapter.setData(activity.appList);
            });
        }
    }

    /**
     * Runs on the search thread. Null or empty text restores the full list; otherwise it keeps
     * apps whose label contains the text, case-sensitively, so "Map" matches "Maps" but not
     * "maps". While appList is still empty nothing is posted and the adapter keeps its current
     * content.
     */
    public static void filterApps(ChooseAppActivity activity, String text) {
        if (TextUtils.isEmpty(text)) {
            activity.runOnUiThread(() -> {
                activity.appListAdapter.setData(activity.appList);
            });
            return;
        }
        if (activity.appList.size() > 0) {
            List<AppInfo> list = new ArrayList<>();
            for (AppInfo app : activity.appList) {
                if (app.appName.contains(text)) {
                    list.add(app);
                }
            }
            activity.runOnUiThread(() -> {
                activity.appListAdapter.setData(list);
            });
        }
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a running filter and discards queued ones.
        searchExecutor.shutdownNow();
        super.onDestroy();
    }

    public ExecutorService searchExecutor;

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Only the up arrow is handled; every other item returns false without calling the
        // superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

}
