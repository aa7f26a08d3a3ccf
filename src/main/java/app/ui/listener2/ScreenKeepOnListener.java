/*
 * Applies the keep-screen-on switch to the layout view at once, so the screen stays on only while
 * this view is shown, and records it as 1 or 0 on the plan and, through the worker, in its row.
 */
package app.ui.listener2;

import android.widget.CompoundButton;

import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.TimeFrameLayout;

/**
 * Stores and applies the plan's keep-screen-on choice (is_screen_on).
 */
public class ScreenKeepOnListener implements CompoundButton.OnCheckedChangeListener {
    public final TimeFrameLayout layout;

    public ScreenKeepOnListener(TimeFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Plan plan = TimeFrameLayout.planFrom(layout);
        plan.setIsScreenOn(isChecked ? 1 : 0);
        layout.setKeepScreenOn(isChecked);
        layout.runOnWorker(() -> layout.planDao().updateScreenOn(plan.getPid(), isChecked ? 1 : 0));
    }
}
