/*
 * Binds the public apps list to rows inflated from item_app_usage. Callers change apps directly
 * and must notify the adapter themselves. Row taps go to onItemClickListener, which may be null.
 */
package app.timeline.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.tomatotimetracker.R;

import java.util.ArrayList;
import java.util.List;

import time.DateUtil;

//记录时段内使用过的应用列表：图标、名称和使用时间
public class AppUsageAdapter extends RecyclerView.Adapter<AppUsageAdapter.AppViewHolder> {
    public List<AppUsageItem> apps = new ArrayList<>();
    /**
     * Read when a row is tapped, not when it is bound, so a listener set after the rows are shown
     * still gets their clicks.
     */
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(AppUsageItem app);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_usage, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppUsageItem app = apps.get(position);
        holder.imageIcon.setImageDrawable(app.icon);
        holder.textLabel.setText(app.label);
        // usedTime is in milliseconds and formatDuration is given seconds; for example, 90000 ms
        // passes 90.
        holder.textTime.setText(DateUtil.formatDuration(app.usedTime / 1000));
        // A fresh listener on each bind captures this row's item, so a recycled view reports the
        // app it shows now.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageIcon;
        public TextView textLabel, textTime;

        public AppViewHolder(View itemView) {
            super(itemView);
            imageIcon = itemView.findViewById(R.id.image_icon);
            textLabel = itemView.findViewById(R.id.text_label);
            textTime = itemView.findViewById(R.id.text_time);
        }
    }
}
