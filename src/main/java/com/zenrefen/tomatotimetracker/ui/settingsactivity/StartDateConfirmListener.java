/*
 * Confirms the start date chosen in a DatePicker. The picked day becomes the timestamp parseDate
 * returns, and it is accepted only if it is strictly earlier than the fragment's endTime. In that
 * case the start label and the inclusive day count are refreshed; otherwise a toast says the start
 * is later than the end.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.content.DialogInterface;
import android.widget.DatePicker;

import time.DateUtil;
import toast.ToastUtil;

public final class StartDateConfirmListener implements DialogInterface.OnClickListener {
    public final StartDateClickListener parent;
    public final DatePicker datePicker;

    public StartDateConfirmListener(StartDateClickListener parent, DatePicker datePicker) {
        this.parent = parent;
        this.datePicker = datePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        datePicker.getYear();
        datePicker.getMonth();
        datePicker.getDayOfMonth();
        // DatePicker months are zero-based, hence the +1; 5 March yields month 2.
        String dateString = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
        // Unlike the end-date listener, no start-of-day step follows, so startTime is exactly what
        // parseDate returns for the date.
        long pickedTime = DateUtil.parseDate(dateString);

        // Equal times are rejected too, since the difference must be positive.
        if (parent.callback.fragment.endTime - pickedTime > 0) {
            parent.callback.fragment.startTime = pickedTime;
            parent.startDateView.setText("起始日期：" + DateUtil.formatDate(parent.callback.fragment.startTime));
            // Same inclusive count as in EndDateConfirmListener: whole days of the span,
            // truncated, plus one.
            parent.totalDaysView.setText(((parent.callback.fragment.endTime - parent.callback.fragment.startTime) / 86400000 + 1) + "天");
        } else {
            ToastUtil.showMessage("起始日期晚于终止日期");
        }
    }
}
