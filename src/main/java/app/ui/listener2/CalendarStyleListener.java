/*
 * On toggle, sets the calendar-style flag on the in-memory plan and on the layout, calls
 * startTimer(200), and writes 1 or 0 to the plan's row by pid.
 */
package app.ui.listener2;

import android.widget.CompoundButton;

import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.TimeFrameLayout;

/**
 * Stores the plan's calendar style choice (is_calendar_style) and applies its orientation rule.
 */
public class CalendarStyleListener implements CompoundButton.OnCheckedChangeListener {
    public final TimeFrameLayout layout;

    public CalendarStyleListener(TimeFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Plan plan = TimeFrameLayout.planFrom(layout);
        plan.setIsCalendarStyle(isChecked ? 1 : 0);
        layout.isCalendarStyle = isChecked;
        layout.startTimer(200);
        // The in-memory plan changes at once on the UI thread; only the database write waits for
        // the worker.
        layout.runOnWorker(() -> layout.planDao().updateCalendarStyle(plan.getPid(), isChecked ? 1 : 0));
    }
}
