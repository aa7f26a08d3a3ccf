/*
 * RecyclerView adapter that binds each AppUsageItem in dataList to a row showing icon, label and
 * usage time. Callers fill dataList directly and the adapter reads it on each bind and count.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.tomatotimetracker.R;

import java.util.ArrayList;
import java.util.List;

import model.AppUsageItem;
import time.DateUtil;

/**
 * Rows of apps with their foreground time; the trailing null entry is an empty footer row.
 */
public class DayUseAppAdapter extends RecyclerView.Adapter<DayUseAppAdapter.Holder> {
    /**
     * A raw list so that a null entry can sit in it; after changing it, callers must notify the
     * adapter.
     */
    public List dataList = new ArrayList();

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final TextView time;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_icon);
            name = itemView.findViewById(R.id.text_name);
            time = itemView.findViewById(R.id.text_time);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day_use_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A null entry binds an empty row with no icon and blank texts, which also clears whatever
        // a recycled holder showed before.
        AppUsageItem item = (AppUsageItem) dataList.get(position);
        holder.icon.setImageDrawable(item == null ? null : item.icon);
        holder.name.setText(item == null ? "" : item.label);
        // usageTime is cut down to whole seconds before formatting, so 90500 becomes 90 and the
        // fraction is dropped.
        holder.time.setText(item == null ? "" : DateUtil.formatDuration(item.usageTime / 1000));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
