/*
 * A non-clickable FrameLayout that, when constructed, inflates the timing watermark layout and
 * attaches it to itself as a child.
 */
package com.zenrefen.tomatotimetracker.ui.activities.windowtimeactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zenrefen.tomatotimetracker.R;

/**
 * 计时水印视图，不响应点击。
 */
public class TimingWaterLogoLayout extends FrameLayout {
    public TimingWaterLogoLayout(Context context) {
        super(context);
        setClickable(false);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_timing_water_logo, this, true);
    }

}
