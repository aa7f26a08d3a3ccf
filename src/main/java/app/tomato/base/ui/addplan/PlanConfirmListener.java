/*
 * On confirm, passes the plan's current company value, as last written while the picker moved,
 * through AppUtils.companyMessage and shows the result as the plan's action.
 */
package app.tomato.base.ui.addplan;

import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.TimePickerDialog;

import common.AppUtils;

/**
 * Confirming the lock length shows the chosen action.
 */
public class PlanConfirmListener implements TimePickerDialog.ConfirmListener {
    public final AddPlanMoreActivity activity;

    public PlanConfirmListener(AddPlanMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.showCompanyAction(AppUtils.companyMessage(activity.plan.getCompany()));
    }
}
