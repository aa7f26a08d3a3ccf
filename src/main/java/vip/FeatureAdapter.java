/*
 * Binds a list of FeatureItem to a RecyclerView grid, one inflated cell per item showing its icon
 * resource and name. Holder looks up the two views once, so binding only sets values.
 */
package vip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.tomatotimetracker.R;

import java.util.List;

/** The VIP feature grid: icon over name. */
public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.Holder> {
    private final List<FeatureItem> items;

    public FeatureAdapter(List<FeatureItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the RecyclerView add the cell
        // itself while the cell still gets its layout params.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FeatureItem item = items.get(position);
        // icon is a drawable resource id, set on every bind so that a recycled cell never keeps an
        // old image.
        holder.icon.setImageResource(item.icon);
        holder.name.setText(item.name);
    }

    @Override
    public int getItemCount() {
        // The count follows the list given at construction, and changes to that list only show
        // after a notify call.
        return items.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_icon);
            name = itemView.findViewById(R.id.text_name);
        }
    }
}
