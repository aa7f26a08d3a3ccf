/*
 * Mirrors the sound switch into the plan object at once and into the plan's row through the
 * layout's worker, as 1 for on and 0 for off.
 */
package app.ui.listener2;

import android.widget.CompoundButton;

import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.TimeFrameLayout;

/**
 * Stores whether the plan plays the hint sound when its countdown ends (is_music).
 */
public class MusicListener implements CompoundButton.OnCheckedChangeListener {
    public final TimeFrameLayout layout;

    public MusicListener(TimeFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Plan plan = TimeFrameLayout.planFrom(layout);
        plan.setIsMusic(isChecked ? 1 : 0);
        // The lambda captures this toggle's isChecked, so a later flip queues its own write.
        layout.runOnWorker(() -> layout.planDao().updateMusic(plan.getPid(), isChecked ? 1 : 0));
    }
}
