/*
 * Handles OK in the start-time dialog by storing the picker's time as the activity's startTime in
 * milliseconds since midnight, showing it as HH:mm in the given label, and then asking the
 * activity to refresh its hint. The refresh has to come after startTime is set so the new value is
 * what gets checked.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.TimePicker;

public final class StartTimePickListener implements DialogInterface.OnClickListener {
    public final AddLockTimeActivity activity;
    public final TimePicker picker;
    public final TextView view;
    public StartTimePickListener(final AddLockTimeActivity activity, final TimePicker picker, final TextView view) {
        this.activity = activity;
        this.picker = picker;
        this.view = view;
    }
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        picker.getCurrentHour();
        picker.getCurrentMinute();
        activity.startTime = AddLockTimeActivity.pickedTimeMillis(activity, picker);
        view.setText(AddLockTimeActivity.formatPickedTime(activity, picker));
        activity.updateLockTimeHint();
    }
}
