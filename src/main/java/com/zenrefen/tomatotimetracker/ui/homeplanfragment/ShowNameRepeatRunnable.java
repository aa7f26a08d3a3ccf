/*
 * Posted to the UI thread when the name already exists. It marks the field with an error, shows a
 * toast and reopens the dialog so the name can be edited. It does nothing once the fragment is no
 * longer added.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import com.zenrefen.tomatotimetracker.R;

import toast.ToastUtil;

public class ShowNameRepeatRunnable implements Runnable {
    public final AddPlanTask task;

    @Override
    public void run() {
        if (!task.listener.fragment.isAdded()) return;
        task.listener.editText.setError(task.listener.fragment.getString(R.string.name_repeat));
        ToastUtil.show(task.listener.fragment.getString(R.string.name_repeat));
        task.listener.fragment.addPlanDialog.show();
    }

    public ShowNameRepeatRunnable(AddPlanTask addPlanTask) {
        task = addPlanTask;
    }
}
