/*
 * Loads the unarchived plans other than this one on the calling thread, then opens a dialog that
 * lists their names on the UI thread. Picking a target starts a new thread. That thread moves each
 * of this plan's records to the target's pid and deletes this plan. It then removes the card at
 * the stored position and shows a toast.
 */
package app.plan.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import app.database.plan.CompletePlan;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtil;

/**
 * Lists the other plans; the chosen one receives this plan's records and this plan is removed.
 */
public class CombinePlansTask implements Runnable {
    public final PlanAdapter adapter;
    public final Context context;
    public final Plan plan;
    public final int position;

    public CombinePlansTask(PlanAdapter adapter, Context context, Plan plan, int position) {
        this.adapter = adapter;
        this.context = context;
        this.plan = plan;
        this.position = position;
    }

    @Override
    public void run() {
        AppDatabase database = AppDatabase.getDatabase(context);
        List<Plan> others = new ArrayList<>();
        for (Plan other : database.getPlanDao().getUnarchivedPlans()) {
            // The comparison is by pid, so the plan itself is left out even when the loaded object
            // is a different instance.
            if (other.getPid() != plan.getPid()) {
                others.add(other);
            }
        }
        String[] names = new String[others.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = others.get(i).getName();
        }
        ((Activity) context).runOnUiThread(() -> new AlertDialog.Builder(context)
                .setTitle("将" + plan.getName() + "的记录合并到")
                .setItems(names, (dialog, which) -> {
                    // which indexes names, which was built in the same order as others, so both
                    // point to the same plan.
                    Plan target = others.get(which);
                    new Thread(() -> {
                        // The records move before the delete, so the cascade finds none left under
                        // this plan.
                        for (CompletePlan record : database.getRecordDao().getAllCompletePlansByPid(plan.getPid())) {
                            database.getRecordDao().updatePid(target.getPid(), record.cpid);
                        }
                        // Its NFC tags go with it (foreign keys ON DELETE CASCADE).
                        database.getPlanDao().deletePlan(plan);
                        ((Activity) context).runOnUiThread(() -> {
                            adapter.items.remove(position);
                            adapter.notifyItemRemoved(position);
                            ToastUtil.show("已合并到" + target.getName());
                        });
                    }).start();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }
}
