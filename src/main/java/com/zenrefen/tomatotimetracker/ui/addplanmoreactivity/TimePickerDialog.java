/*
 * Lets the user pick a duration in hours and minutes with two number pickers. Hours run from 0 to
 * 264 unless changed, and minutes from 0 to 59. Each change reports the total in minutes to the
 * TimeListener, combining the picker's new value with the stored value of the other field. The
 * confirm button calls ConfirmListener and closes the dialog. The setters for hour, minute and
 * maximum hour act on the pickers directly, so they need onCreate to have found the pickers first.
 */
package com.zenrefen.tomatotimetracker.ui.addplanmoreactivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.zenrefen.tomatotimetracker.R;

public class TimePickerDialog extends Dialog {

    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    /**
     * Start values that onCreate applies to the pickers; the change listeners keep them in step
     * afterwards.
     */
    public int hour = 1;
    public int minute = 0;

    public void setHour(int hour) {
        this.hour = hour;
        hourPicker.setValue(hour);
    }

    public interface TimeListener {
        void onTimeChanged(int newVal);
    }

    public TimeListener timeListener;

    public void setTimeListener(TimeListener timeListener) {
        this.timeListener = timeListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmListener confirmListener;
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Replaces the hour picker's upper bound of 264 that onCreate sets.
     */
    public void setMaxHour(int maxHour) {
        hourPicker.setMaxValue(maxHour);
    }

    public void setMinute(int minute) {
        this.minute = minute;
        minutePicker.setValue(minute);
    }

    public TimePickerDialog(Context context) {
        super(context, R.style.Theme_MaterialComponents_Light_Dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_picker);

        hourPicker = findViewById(R.id.numpicker_hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(264);
        hourPicker.setValue(hour);

        minutePicker = findViewById(R.id.numpicker_minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minute);

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (timeListener != null) {
                    // Runs before hour is updated, so it uses newVal for the hours; for example,
                    // newVal 2 with minute 30 reports 150.
                    timeListener.onTimeChanged(newVal * 60 + minute);
                }
                hour = newVal;
            }
        });
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (timeListener != null) {
                    // Uses the stored hour with the new minutes; for example, hour 1 and newVal 45
                    // report 105.
                    timeListener.onTimeChanged(hour * 60 + newVal);
                }
                minute = newVal;
            }
        });
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // Both clearFocus calls come before onConfirm, only when a confirm listener is
                    // set. The dialog closes either way.
                    hourPicker.clearFocus();
                    minutePicker.clearFocus();
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }
}
