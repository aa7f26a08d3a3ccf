/*
 * Builds the permissions page. Each row opens the system settings screen for one grant. On every
 * resume the row's status text is read again from the current grant state, so coming back from
 * settings shows the change. bind wires a row's click and status sets its text through
 * SettingItemLayout. Six rows are bound but only five get a status; the auto-start row just opens
 * the app's details page.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingItemLayout;
import com.zenrefen.tomatotimetracker.utils.AppUsageUtil;

/** 软件流畅计时所需的权限：每行显示是否已开启，点击去开启 */
public class PermissionFragment extends Fragment {
    public View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_permission, container, false);
        // The "package:" URI points the overlay, battery and details screens at this app rather
        // than a general list.
        final String pkg = "package:" + getContext().getPackageName();
        bind(R.id.view_item_usage, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        bind(R.id.view_item_overlay, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(pkg)));
        bind(R.id.view_item_battery, new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse(pkg)));
        bind(R.id.view_item_accessibility, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        // The notification settings screen takes the package as an extra, not as a data URI.
        bind(R.id.view_item_notification, new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName()));
        bind(R.id.view_item_auto_start, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(pkg)));
        return root;
    }

    public void bind(int id, final Intent intent) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the device has no screen for an action, startActivity throws, and the app's
                // details page is opened instead.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getContext().getPackageName())));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        status(R.id.view_item_usage, new AppUsageUtil(getContext()).hasPermission());
        // Below API 23 there is no runtime overlay grant or battery-optimization exemption, so
        // both rows count as on.
        status(R.id.view_item_overlay, Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getContext()));
        status(R.id.view_item_battery, Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ((PowerManager) getContext().getSystemService(android.content.Context.POWER_SERVICE))
                .isIgnoringBatteryOptimizations(getContext().getPackageName()));
        // This setting lists enabled services as component names and is null when none are
        // enabled; matching the package name accepts any service of this app.
        String services = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        status(R.id.view_item_accessibility, services != null && services.contains(getContext().getPackageName()));
        status(R.id.view_item_notification, NotificationManagerCompat.from(getContext()).areNotificationsEnabled());
    }

    public void status(int id, boolean granted) {
        ((SettingItemLayout) root.findViewById(id)).setStatus(granted ? "已开启" : "未开启");
    }
}
