/*
 * Confirms the end date chosen in a DatePicker. The picked day becomes a timestamp at the end of
 * that day, and it is accepted only if it is later than the fragment's startTime. In that case the
 * end label and the inclusive day count are refreshed; otherwise a toast says the end precedes the
 * start.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.content.DialogInterface;
import android.widget.DatePicker;

import time.DateUtil;
import toast.ToastUtil;

public final class EndDateConfirmListener implements DialogInterface.OnClickListener {
    public final EndDateClickListener parent;
    public final DatePicker datePicker;

    public EndDateConfirmListener(EndDateClickListener parent, DatePicker datePicker) {
        this.parent = parent;
        this.datePicker = datePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        datePicker.getYear();
        datePicker.getMonth();
        datePicker.getDayOfMonth();
        // DatePicker months are zero-based, hence the +1; 5 March yields month 2 and a string of
        // the form year-3-5, without zero padding.
        String dateString = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
        long pickedTime = DateUtil.parseDate(dateString);

        // Moving to the end of the day puts the whole chosen day inside the range.
        pickedTime = DateUtil.endOfDay(pickedTime);
        if (pickedTime - parent.callback.fragment.startTime > 0) {
            parent.callback.fragment.endTime = pickedTime;
            parent.endDateView.setText("终止日期：" + DateUtil.formatDate(parent.callback.fragment.endTime));
            // Integer division by 86400000, the milliseconds in a day, truncates the span, and
            // adding one counts both ends. A start at the beginning of day 1 and an end just
            // before midnight of day 3 span just under three days, giving 2 + 1 = 3.
            parent.totalDaysView.setText(((parent.callback.fragment.endTime - parent.callback.fragment.startTime) / 86400000 + 1) + "天");
        } else {
            ToastUtil.showMessage("终止日期早于起始日期");
        }
    }
}
