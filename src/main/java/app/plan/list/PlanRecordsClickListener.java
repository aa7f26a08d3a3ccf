package app.plan.list;

import android.content.Context;
import android.view.View;

import com.zenrefen.tomatotimetracker.database.Plan;

/**
 * A tap on the recorded time in the delete dialog opens the plan's chart.
 */
public class PlanRecordsClickListener implements View.OnClickListener {
    public final PlanAdapter adapter;
    public final Context context;
    public final Plan plan;

    public PlanRecordsClickListener(PlanAdapter adapter, Context context, Plan plan) {
        this.adapter = adapter;
        this.context = context;
        this.plan = plan;
    }

    @Override
    public void onClick(View v) {
        adapter.openChart(context, plan);
    }
}
