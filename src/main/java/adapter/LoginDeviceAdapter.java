/*
 * Feeds a RecyclerView one row per login device. setDevices replaces the whole list and redraws,
 * and each row is inflated from item_login_device and bound with the device name and its formatted
 * login time.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.server.LoginDevice;

import java.util.ArrayList;
import java.util.List;

import time.DateUtil;

/** The devices the account is logged in on: name and login time. */
public class LoginDeviceAdapter extends RecyclerView.Adapter<LoginDeviceAdapter.Holder> {

    private final List<LoginDevice> devices = new ArrayList<>();

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * show only after the next call; a null list throws at addAll.
     */
    public void setDevices(List<LoginDevice> list) {
        devices.clear();
        devices.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LoginDevice device = devices.get(position);
        holder.name.setText(device.getName());
        holder.time.setText(DateUtil.formatDateTime(device.getLoginTime()));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Caches the two text views of a row so that binding does not look them up again.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_device_name);
            time = itemView.findViewById(R.id.text_login_time);
        }
    }
}
