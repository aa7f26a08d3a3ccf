package app.tomato.base.ui.addplan;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;

/**
 * Looks up a plan of the same name; the result goes into the one-element array.
 */
public class CheckNameRunnable implements Runnable {
    public final AddPlanMoreActivity activity;
    public final Plan[] findPlan;
    public final String name;

    public CheckNameRunnable(AddPlanMoreActivity activity, Plan[] findPlan, String name) {
        this.activity = activity;
        this.findPlan = findPlan;
        this.name = name;
    }

    @Override
    public void run() {
        findPlan[0] = AppDatabase.getDatabase(activity).getPlanDao().findByName(name);
    }
}
