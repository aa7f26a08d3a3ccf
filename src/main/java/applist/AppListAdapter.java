/*
 * Backs the app list in ChooseAppActivity. setData copies the given list and redraws all rows, and
 * each bound row shows its app's icon and name. A tap stores the app's packageName and appName as
 * a RESULT_OK result on that activity and finishes it.
 */
package applist;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.addpluginactivity.ChooseAppActivity;

import java.util.ArrayList;
import java.util.List;

/** 应用列表；点一行把选中的应用（packageName、appName）交回给打开选择页的界面 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    public final ChooseAppActivity activity;
    /**
     * Starts empty, so getItemCount is 0 until setData.
     */
    public List<AppInfo> apps = new ArrayList<>();

    public AppListAdapter(ChooseAppActivity activity) {
        this.activity = activity;
    }

    public void setData(List<AppInfo> apps) {
        // A copy, so later changes to the caller's list do not change the rows behind the
        // adapter's back.
        this.apps = new ArrayList<>(apps);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        // A new listener is set on every bind, so a recycled row returns the app it currently
        // shows, not one it showed before.
        final AppInfo app = apps.get(position);
        holder.iconView.setImageDrawable(app.icon);
        holder.nameView.setText(app.appName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras named packageName and appName; the screen that started ChooseAppActivity
                // for a result reads them.
                activity.setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("packageName", app.packageName)
                        .putExtra("appName", app.appName));
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per inflated row; item_app must contain image_icon and text_name.
            iconView = itemView.findViewById(R.id.image_icon);
            nameView = itemView.findViewById(R.id.text_name);
        }
    }
}
