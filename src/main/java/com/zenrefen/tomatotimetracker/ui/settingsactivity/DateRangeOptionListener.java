/*
 * Applies a preset range picked in the dialog. It sets the fragment's startTime and endTime to
 * DateUtil's bounds of the current day, month or year, and refreshes the start and end date
 * labels. It then shows the chosen label in the range view and stores the index so the next dialog
 * preselects it.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.content.DialogInterface;

import time.DateUtil;

public final class DateRangeOptionListener implements DialogInterface.OnClickListener {
    public final DateRangeClickListener listener;
    public final String[] ranges;

    public DateRangeOptionListener(DateRangeClickListener listener, String[] ranges) {
        this.listener = listener;
        this.ranges = ranges;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed first, so one tap both picks and confirms the range.
        dialog.dismiss();
        // Cases follow the label order in DateRangeClickListener, and each reads the clock afresh;
        // picking index 1, for example, sets both bounds from DateUtil's start and end of the
        // current month.
        switch (which) {
            case 0:
                listener.callback.fragment.startTime = DateUtil.startOfDay(System.currentTimeMillis());
                listener.callback.fragment.endTime = DateUtil.endOfDay(System.currentTimeMillis());
                break;
            case 1:
                listener.callback.fragment.startTime = DateUtil.startOfMonth(System.currentTimeMillis());
                listener.callback.fragment.endTime = DateUtil.endOfMonth(System.currentTimeMillis());
                break;
            case 2:
                listener.callback.fragment.startTime = DateUtil.startOfYear(System.currentTimeMillis());
                listener.callback.fragment.endTime = DateUtil.endOfYear(System.currentTimeMillis());
                break;
        }
        listener.startDateView.setText("起始日期：" + DateUtil.formatDate(listener.callback.fragment.startTime));
        listener.endDateView.setText("终止日期：" + DateUtil.formatDate(listener.callback.fragment.endTime));

        // This view also shows the day count written by the start and end date listeners; a preset
        // replaces that count with the preset's label.
        listener.rangeView.setText(ranges[which]);
        listener.callback.fragment.rangeIndex = which;
    }
}
