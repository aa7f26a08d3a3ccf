/*
 * Writes the whole plan back with updatePlan, so the archive flag and any other changed field are
 * saved together; the caller sets the flag before running this task.
 */
package app.plan.list;

import android.content.Context;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;

/**
 * Writes the plan, already flagged archived, to the database.
 */
public class ArchivePlanTask implements Runnable {
    public final PlanAdapter adapter;
    public final Context context;
    public final Plan plan;

    public ArchivePlanTask(PlanAdapter adapter, Context context, Plan plan) {
        this.adapter = adapter;
        this.context = context;
        this.plan = plan;
    }

    @Override
    public void run() {
        AppDatabase.getDatabase(context).getPlanDao().updatePlan(plan);
    }
}
