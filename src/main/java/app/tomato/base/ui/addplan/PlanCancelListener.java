/*
 * When the lock-length dialog is cancelled, sets the activity's plan company to an empty string,
 * dropping any "2,<minutes>" value the picker wrote while it was open.
 */
package app.tomato.base.ui.addplan;

import android.content.DialogInterface;

import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;

/**
 * Cancelling the lock length leaves the plan without an action.
 */
public class PlanCancelListener implements DialogInterface.OnCancelListener {
    public final AddPlanMoreActivity activity;

    public PlanCancelListener(AddPlanMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.plan.setCompany("");
    }
}
