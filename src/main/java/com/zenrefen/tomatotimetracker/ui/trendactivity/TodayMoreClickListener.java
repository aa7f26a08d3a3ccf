/*
 * Opens the time distribution popup menu, anchored at the more button, on each click, and gives
 * TodayMenuItemListener the activity and the descView it updates.
 */
package com.zenrefen.tomatotimetracker.ui.trendactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import com.zenrefen.tomatotimetracker.R;

public final class TodayMoreClickListener implements View.OnClickListener {

    public final TrendActivity activity;
    public final ImageView moreButton;
    public final TextView descView;

    public TodayMoreClickListener(TrendActivity activity, ImageView moreButton, TextView descView) {
        this.activity = activity;
        this.moreButton = moreButton;
        this.descView = descView;
    }

    @Override
    public void onClick(View v) {
        PopupMenu menu = new PopupMenu(activity, moreButton);
        SupportMenuInflater menuInflater = new SupportMenuInflater(activity);
        menuInflater.inflate(R.menu.today_time_distribution_menu, menu.a);
        menu.a();

        // A new listener wrapping this object is assigned to each newly built menu.
        menu.d = new TodayMenuItemListener(this);
    }

}
