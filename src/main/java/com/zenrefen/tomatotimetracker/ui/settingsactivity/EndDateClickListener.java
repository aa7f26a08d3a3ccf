/*
 * Opens a date picker dialog set to the export fragment's current end time. OK hands this listener
 * and the picker to EndDateConfirmListener; cancel leaves everything unchanged.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/** 点击终止日期：用日期选择框选一天 */
public final class EndDateClickListener implements View.OnClickListener {
    /**
     * callback gives access to the fragment whose endTime seeds the picker; the two views travel
     * with this listener to whoever receives it on confirmation.
     */
    public final ExportPermissionCallback callback;
    public final TextView endDateView;
    public final TextView totalDaysView;

    public EndDateClickListener(ExportPermissionCallback callback, TextView endDateView, TextView totalDaysView) {
        this.callback = callback;
        this.endDateView = endDateView;
        this.totalDaysView = totalDaysView;
    }

    @Override
    public void onClick(View v) {
        DatePicker datePicker = new DatePicker(v.getContext());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(callback.fragment.endTime);
        // Calendar.MONTH is zero-based, as DatePicker expects, so no adjustment is needed; with a
        // null change listener the picked date is only read when OK is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        new AlertDialog.Builder(v.getContext())
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new EndDateConfirmListener(this, datePicker))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
