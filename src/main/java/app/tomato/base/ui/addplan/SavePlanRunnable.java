package app.tomato.base.ui.addplan;

import androidx.appcompat.app.AlertDialog;

import app.database.plan.NfcTag;
import app.database.plan.PlanDao;

import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;

import java.util.List;

/**
 * Inserts or updates the plan, replaces its NFC tags with the cards on screen, then closes.
 */
public class SavePlanRunnable implements Runnable {
    public final AddPlanMoreActivity activity;
    public final AlertDialog dialog;
    public final String name;

    public SavePlanRunnable(AddPlanMoreActivity activity, AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void run() {
        AppDatabase database = AppDatabase.getDatabase(activity);
        PlanDao planDao = database.getPlanDao();
        Plan plan = activity.plan;
        // The last card is the blank "hold a tag" card, not a tag.
        List<NfcTag> tags = activity.nfcList.subList(0, Math.max(0, activity.nfcList.size() - 1));
        // The plan keeps the newest remaining tag, or none once all cards are removed.
        plan.setNfc(tags.isEmpty() ? null : tags.get(tags.size() - 1).id);
        if (activity.editMode) {
            planDao.updatePlan(plan);
        } else {
            planDao.insertPlans(plan);
            // The pid is given by the database, so tags bound before saving get it now.
            plan.setPid(planDao.findById(plan.getId()).getPid());
        }
        database.getNfcDao().deleteByPid(plan.getPid());
        for (NfcTag tag : tags) {
            tag.pid = plan.getPid();
            database.getNfcDao().insert(tag);
        }
        activity.runOnUiThread(() -> {
            dialog.dismiss();
            activity.finish();
        });
    }
}
