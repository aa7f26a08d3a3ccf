/*
 * Sets the plan's ticking flag to 1 or 0 in memory right away and queues the same value for its
 * row by pid on the layout's worker; nothing on screen changes here.
 */
package app.ui.listener2;

import android.widget.CompoundButton;

import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.TimeFrameLayout;

/**
 * Stores the plan's own half-hour ticking choice (is_ticking).
 */
public class TickingListener implements CompoundButton.OnCheckedChangeListener {
    public final TimeFrameLayout layout;

    public TickingListener(TimeFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Plan plan = TimeFrameLayout.planFrom(layout);
        plan.setIsTicking(isChecked ? 1 : 0);
        layout.runOnWorker(() -> layout.planDao().updateTicking(plan.getPid(), isChecked ? 1 : 0));
    }
}
