package app.plan.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;

import java.util.concurrent.ExecutorService;

import toast.ToastUtil;

/**
 * "删除" of the delete dialog: removes the plan with its records and NFC tags, then its card.
 */
public class DeletePlanClickListener implements DialogInterface.OnClickListener {
    public final PlanAdapter adapter;
    public final ExecutorService executor;
    public final Context context;
    public final Plan plan;
    public final int position;

    public DeletePlanClickListener(PlanAdapter adapter, ExecutorService executor, Context context, Plan plan, int position) {
        this.adapter = adapter;
        this.executor = executor;
        this.context = context;
        this.plan = plan;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        executor.submit(() -> {
            // The plan's records and NFC tags go with it (foreign keys ON DELETE CASCADE).
            AppDatabase.getDatabase(context).getPlanDao().deletePlan(plan);
            ((Activity) context).runOnUiThread(() -> {
                adapter.items.remove(position);
                adapter.notifyItemRemoved(position);
                ToastUtil.show("已删除" + plan.getName());
            });
        });
    }
}
