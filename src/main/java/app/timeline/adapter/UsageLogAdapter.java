/*
 * Lists app-switch entries in a RecyclerView backed by a SortedList, which keeps them ordered by
 * time and tells this adapter of each change through its callback. Tapping a row opens a
 * two-choice dialog that passes the entry's time to the fragment as the start or end of a record.
 */
package app.timeline.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.TimeLineFragment;

import java.util.Comparator;

import time.DateUtil;

//24小时内系统记录的应用切换，按时间排序；点击一条可把它的时间设为插入记录的开始或结束时间
public class UsageLogAdapter extends RecyclerView.Adapter<UsageLogAdapter.LogViewHolder> {
    private TimeLineFragment fragment;

    /**
     * Orders by time, then by label, so entries at the same millisecond still keep a fixed order.
     */
    public Comparator<UsageLogItem> comparator = (o1, o2) -> o1.time != o2.time
            ? Long.compare(o1.time, o2.time) : o1.label.compareTo(o2.label);

    /**
     * The callback is built with this adapter, so adds and removes on sortedList reach the
     * RecyclerView as item notifications without calling notify by hand.
     */
    public SortedList<UsageLogItem> sortedList = new SortedList<>(UsageLogItem.class,
            new SortedListAdapterCallback<UsageLogItem>(this) {
                @Override
                public int compare(UsageLogItem o1, UsageLogItem o2) {
                    return comparator.compare(o1, o2);
                }

                // Items count as the same, and as having the same content, only when both time and
                // label match, so adding an equal entry replaces the existing one instead of
                // adding a duplicate.
                @Override
                public boolean areContentsTheSame(UsageLogItem oldItem, UsageLogItem newItem) {
                    return comparator.compare(oldItem, newItem) == 0;
                }

                @Override
                public boolean areItemsTheSame(UsageLogItem item1, UsageLogItem item2) {
                    return comparator.compare(item1, item2) == 0;
                }
            });

    public UsageLogAdapter(TimeLineFragment fragment) {
        this.fragment = fragment;
    }

    public String formatTime(long time) {
        return DateUtil.formatTime(time);
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_usage_log, parent, false));
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        UsageLogItem item = sortedList.get(position);
        holder.textTime.setText(formatTime(item.time));
        holder.textLabel.setText(item.label);
        // The listener captures the item bound now; when the holder is rebound, a new listener
        // replaces it.
        holder.itemView.setOnClickListener(v -> new AlertDialog.Builder(v.getContext())
                .setTitle(formatTime(item.time) + " " + item.label)
                .setItems(new String[]{"设为开始时间", "设为结束时间"}, (dialog, which) -> {
                    // which is the index of the tapped choice: 0 is the first one (start time),
                    // anything else the end time.
                    if (which == 0) {
                        fragment.setStartTime(item.time);
                    } else {
                        fragment.setEndTime(item.time);
                    }
                })
                .show());
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    public static class LogViewHolder extends RecyclerView.ViewHolder {
        public TextView textTime, textLabel;

        public LogViewHolder(View itemView) {
            super(itemView);
            textTime = itemView.findViewById(R.id.text_time);
            textLabel = itemView.findViewById(R.id.text_label);
        }
    }
}
