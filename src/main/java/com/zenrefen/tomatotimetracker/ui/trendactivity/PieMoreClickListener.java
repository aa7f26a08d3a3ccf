/*
 * Opens the pie chart's popup menu, anchored at the more button, each time that button is clicked.
 * It carries the activity, chart and day label that PieMenuItemListener reads through its l field.
 */
package com.zenrefen.tomatotimetracker.ui.trendactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import com.github.mikephil.charting.charts.PieChart;
import com.zenrefen.tomatotimetracker.R;

public final class PieMoreClickListener implements View.OnClickListener {

    public final TrendActivity activity;
    public final ImageView moreButton;
    public final PieChart pieChart;
    public final TextView dayText;

    public PieMoreClickListener(TrendActivity activity, ImageView moreButton, PieChart pieChart, TextView dayText) {
        this.activity = activity;
        this.moreButton = moreButton;
        this.pieChart = pieChart;
        this.dayText = dayText;
    }

    @Override
    public void onClick(View v) {
        PopupMenu menu = new PopupMenu(activity, moreButton);
        SupportMenuInflater menuInflater = new SupportMenuInflater(activity);
        menuInflater.inflate(R.menu.pie_chart_menu, menu.a);
        menu.a();

        // A fresh PieMenuItemListener wrapping this object is assigned on every click, because
        // each click builds a new menu.
        menu.d = new PieMenuItemListener(this);
    }

}
