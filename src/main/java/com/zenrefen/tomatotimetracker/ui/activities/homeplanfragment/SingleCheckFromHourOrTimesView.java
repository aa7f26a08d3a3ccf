/*
 * A two-option selector inflated from a layout holding an hours text and a times text. Each text
 * has its own click listener. setChecked selects an option by clicking the matching text
 * programmatically, so programmatic changes go through the same click handling as taps. The
 * selected index lives in checked, with 0 meaning hours.
 */
package com.zenrefen.tomatotimetracker.ui.activities.homeplanfragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.TextClickAction;

import listeners.ClickAction;

public class SingleCheckFromHourOrTimesView extends LinearLayout {

    public TextView hoursText;
    public TextView timesText;

    public OnChangeListener onChangeListener;

    /**
     * 0 means hours; setChecked sends any other value to the times text.
     */
    public int checked = 0;

    public SingleCheckFromHourOrTimesView(Context context) {
        super(context);
        initViews();
    }

    public SingleCheckFromHourOrTimesView(Context context,
                                          AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors call this, so the child views exist before any setter runs.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_single_check_from_hour_or_times,
                this,
                true
        );
        hoursText = findViewById(R.id.text_check_hours);
        timesText = findViewById(R.id.text_check_times);
        hoursText.setOnClickListener(new ClickAction(10, this));
        timesText.setOnClickListener(new TextClickAction(3, this));
    }

    public void setChecked(int checked) {
        // The value is stored before the click is fired, so it is already set while the click is
        // handled.
        this.checked = checked;
        (checked == 0 ? hoursText : timesText).callOnClick();
    }

    public int getChecked() {
        return checked;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public interface OnChangeListener {
        void onChange();
    }
}
