package app.plan.list;

import com.zenrefen.tomatotimetracker.database.Plan;

/**
 * One card of the plan list: the plan and the time recorded for it today in milliseconds (-1 when
 * it has no session today).
 */
public class PlanItem {
    public final Plan plan;
    public final long todayDuration;

    public PlanItem(Plan plan, long todayDuration) {
        this.plan = plan;
        this.todayDuration = todayDuration;
    }
}
