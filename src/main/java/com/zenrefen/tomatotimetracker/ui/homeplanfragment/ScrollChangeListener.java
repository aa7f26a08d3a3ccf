/*
 * Shows or hides the VIP screen's floating buy button on every scroll, by comparing the bottom
 * edge of the viewport with the top of the pay section.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.zenrefen.tomatotimetracker.ui.vipobtain.VIPObtainActivity;

/** Hides the VIP screen's floating buy button while the pay section is on screen. */
public class ScrollChangeListener implements NestedScrollView.OnScrollChangeListener {
    public final VIPObtainActivity activity;
    public final View button;

    public ScrollChangeListener(VIPObtainActivity activity, View button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Example: scrollY 800 with a 1200 px viewport reaches 2000. With the pay section's top at
        // 1900 the button is GONE; at 2100 it is VISIBLE.
        button.setVisibility(scrollY + v.getHeight() > activity.payLayout.getTop() ? View.GONE : View.VISIBLE);
    }
}
