/*
 * Wires four plugin rows so that each opens AddPluginActivity, passing the row's position in the
 * id array as the int extra "type".
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.addpluginactivity.AddPluginActivity;

/** 自动记录时间插件：0 时间，1 地理，2 应用，3 睡觉，各打开添加插件页 */
public class AutoRecordPluginFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_record_plugin, container, false);
        // Order matters: each id's index becomes its type (0 time, 1 location, 2 app, 3 sleep), so
        // new rows must not shift existing indexes.
        int[] ids = {R.id.view_item_time_plugin, R.id.view_item_location_plugin, R.id.view_item_app_plugin, R.id.view_item_sleep_plugin};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a final local because the anonymous listener can't capture the changing
            // loop counter.
            final int type = i;
            view.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), AddPluginActivity.class).putExtra("type", type));
                }
            });
        }
        return view;
    }
}
