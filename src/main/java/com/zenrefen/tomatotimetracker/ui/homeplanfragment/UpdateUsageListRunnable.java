/*
 * Runs on the UI thread to swap the loading bar for the list and give the query's sorted items to
 * the activity's adapter.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtil;

public final class UpdateUsageListRunnable implements Runnable {

    public final QueryUsageRunnable queryRunnable;
    public final List usageList;

    public UpdateUsageListRunnable(QueryUsageRunnable queryRunnable, ArrayList arrayList) {
        this.queryRunnable = queryRunnable;
        this.usageList = arrayList;
    }

    @Override
    public void run() {

        DayUseAppTimeActivity activity = queryRunnable.activity;

        activity.recycler_view.setVisibility(View.VISIBLE);
        activity.loading_progress_bar.setVisibility(View.INVISIBLE);

        if(usageList.size()==0){
            ToastUtil.showTip("没有从系统中查询到数据，可能距今久远");
        }

        DayUseAppAdapter adapter = activity.dayUseAppAdapter;
        adapter.dataList = usageList;
        // The null is appended after the emptiness check, so the toast counts only real items, and
        // the adapter's list always ends with one null entry.
        usageList.add(null);
        adapter.notifyDataSetChanged();

    }
}
