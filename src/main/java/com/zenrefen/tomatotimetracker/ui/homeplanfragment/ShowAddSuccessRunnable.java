/*
 * Posted to the UI thread after a plan is inserted. It shows a toast joining the add-plan text,
 * the name and the success text, and does nothing once the fragment is no longer added.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import com.zenrefen.tomatotimetracker.R;

import toast.ToastUtil;

public class ShowAddSuccessRunnable implements Runnable {
    public final AddPlanTask task;

    public ShowAddSuccessRunnable(AddPlanTask addPlanTask) {
        task = addPlanTask;
    }

    @Override
    public void run() {
        if (!task.listener.fragment.isAdded()) return;
        ToastUtil.show(task.listener.fragment.getString(R.string.add_plan) + " " + task.name + " "
                + task.listener.fragment.getString(R.string.success));
    }
}
