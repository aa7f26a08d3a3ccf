package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import b.y.z;

import com.zenrefen.tomatotimetracker.R;

/**
 * Posted to the UI thread for a duplicate name. It marks the field, shows the message, and reopens
 * the dialog with the typed text kept.
 */
public class ShowNameRepeatRunnable implements Runnable {
    public final AddPlanTask task;

    @Override
    public void run() {
        task.listener.editText.setError(task.listener.fragment.getString(R.string.name_repeat));
        z.o(task.listener.fragment.getString(R.string.name_repeat));
        task.listener.fragment.addPlanDialog.show();
    }

    public ShowNameRepeatRunnable(AddPlanTask addPlanTask) {
        task = addPlanTask;
    }
}
