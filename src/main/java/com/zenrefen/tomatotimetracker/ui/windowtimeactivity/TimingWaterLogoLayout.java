/*
 * Wraps layout_timing_water_logo in a FrameLayout built from a Context alone. It inflates the
 * layout straight into itself as its content and marks the frame not clickable.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zenrefen.tomatotimetracker.R;

public class TimingWaterLogoLayout extends FrameLayout {

    public TimingWaterLogoLayout(Context context) {
        super(context);

        setClickable(false);
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_timing_water_logo,
                        this,
                        true);

    }
}
