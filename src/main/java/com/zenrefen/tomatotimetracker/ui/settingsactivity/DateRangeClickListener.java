/*
 * Opens a single-choice dialog of three preset export ranges when the range view is tapped. The
 * entry at the fragment's remembered rangeIndex is preselected, and the choice goes to
 * DateRangeOptionListener, which updates the fragment and the three views held here.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class DateRangeClickListener implements View.OnClickListener {
    public final ExportPermissionCallback callback;
    public final TextView startDateView;
    public final TextView endDateView;
    public final TextView rangeView;

    public DateRangeClickListener(ExportPermissionCallback callback, TextView startDateView, TextView endDateView, TextView rangeView) {
        this.callback = callback;
        this.startDateView = startDateView;
        this.endDateView = endDateView;
        this.rangeView = rangeView;
    }

    @Override
    public void onClick(View v) {
        // The label order must match cases 0, 1 and 2 in DateRangeOptionListener, which also shows
        // ranges[which] as the chosen label.
        final String[] range = new String[]{"当天", "本月", "今年"};
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setSingleChoiceItems(range, callback.fragment.rangeIndex,
                new DateRangeOptionListener(this, range));
        builder.show();
    }
}
