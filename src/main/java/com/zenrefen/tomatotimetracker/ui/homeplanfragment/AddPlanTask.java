/*
 * Runs off the UI thread to add a plan the user named. It looks the name up in the plan table and
 * inserts a new plan, stamped with the current time, only when no plan has that name. It then
 * posts a success or duplicate-name message to the UI thread. After an insert it also calls the
 * fragment's loadPlans so the list shows the new plan.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.app.Activity;

import app.database.plan.PlanDao;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;

public class AddPlanTask implements Runnable {
    public final AddPlanClickListener listener;
    public final String name;
    // Taken when the task is made on the UI thread, since the fragment may be detached before
    // the thread is done.
    public final Activity activity;

    public AddPlanTask(AddPlanClickListener listener, String name) {
        this.listener = listener;
        this.name = name;
        this.activity = listener.fragment.requireActivity();
    }

    @Override
    public void run() {
        PlanDao planDao = AppDatabase.getDatabase(activity).getPlanDao();
        // Names are kept unique here: any existing match means nothing is inserted.
        if (planDao.findByName(name) == null) {
            Plan plan = new Plan(System.currentTimeMillis());
            plan.setName(name);
            planDao.insertPlans(plan);

            activity.runOnUiThread(new ShowAddSuccessRunnable(this)
            );

            listener.fragment.loadPlans();
        } else {
            activity.runOnUiThread(new ShowNameRepeatRunnable(this)
            );
        }
    }
}
