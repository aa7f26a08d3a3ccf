package app.tomato.base.ui.addplan;

import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.TimePickerDialog;

/**
 * Keeps the lock length of the "2,<minutes>" action in step with the picker.
 */
public class PlanTimeListener implements TimePickerDialog.TimeListener {
    public final AddPlanMoreActivity activity;

    public PlanTimeListener(AddPlanMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(int newVal) {
        activity.plan.setCompany("2," + newVal);
    }
}
