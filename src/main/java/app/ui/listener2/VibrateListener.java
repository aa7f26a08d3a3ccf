/*
 * Writes the vibrate switch as 1 or 0 to the plan held by the layout, then queues the same value
 * for the plan's row by pid on the layout's worker, so later reads of the plan see it before the
 * write ends.
 */
package app.ui.listener2;

import android.widget.CompoundButton;

import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.TimeFrameLayout;

/**
 * Stores whether the plan vibrates when its countdown ends (is_vibrate).
 */
public class VibrateListener implements CompoundButton.OnCheckedChangeListener {
    public final TimeFrameLayout layout;

    public VibrateListener(TimeFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Plan plan = TimeFrameLayout.planFrom(layout);
        plan.setIsVibrate(isChecked ? 1 : 0);
        layout.runOnWorker(() -> layout.planDao().updateVibrate(plan.getPid(), isChecked ? 1 : 0));
    }
}
