/*
 * Shows a dialog for three permissions: drawing over other apps, usage access and an active device
 * admin, plus a row that opens the app's settings page. Clicking a permission row checks that
 * permission and either shows a toast or opens the system screen to grant it. Each time the dialog
 * gains focus, as when the user returns from one of those screens, onWindowFocusChanged re-checks
 * all three and sets each row's icon to correct or incorrect. The constructor builds the checkers,
 * so the checks can run before onCreate.
 */
package com.zenrefen.tomatotimetracker.ui;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.base.core.util.permission.OverlayChecker;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.UninstallDeviceReceiver;
import com.zenrefen.tomatotimetracker.utils.AppUsageUtil;

import toast.ToastUtil;

public class CompanyCheckPermissionDialog extends Dialog implements View.OnClickListener {

    public OverlayChecker overlayChecker = OverlayChecker.getInstance();
    public AppUsageUtil usageUtil;
    public DevicePolicyManager devicePolicy;
    public ComponentName adminComponent;

    /**
     * True only when all three checks pass; the settings-page row has no check and plays no part.
     */
    public boolean hasAllPermissions() {
        return isOverlayGranted() && isUsageAccessGranted()
                && isDeviceAdminActive();
    }

    public boolean isDeviceAdminActive() {
        return devicePolicy.isAdminActive(adminComponent);
    }

    /**
     * Below KitKat the check is skipped and access counts as granted; from KitKat on, usageUtil
     * decides.
     */
    public boolean isUsageAccessGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return usageUtil.isGranted();
        }
        return true;
    }

    public boolean isOverlayGranted() {
        return overlayChecker.isGranted(getContext());
    }

    public CompanyCheckPermissionDialog(Context context) {
        super(context);
        usageUtil = new AppUsageUtil(context);
        // devicePolicy and adminComponent are set here, before onCreate, because every
        // isDeviceAdminActive call depends on them.
        devicePolicy = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getContext(), UninstallDeviceReceiver.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_company_check_permission);
        // Clears the default dialog background, so only the layout's own views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.layout_window_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOverlayGranted()) {
                    ToastUtil.show("已授权");
                } else {
                    overlayChecker.requestPermission(getContext());
                }
            }
        });
        findViewById(R.id.layout_use_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUsageAccessGranted()) {
                    ToastUtil.show("已授权");
                } else {
                    // The icon for this row is not updated here; onWindowFocusChanged updates it
                    // once the dialog has focus again.
                    usageUtil.requestPermission(0);
                }
            }
        });
        findViewById(R.id.layout_no_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDeviceAdminActive()) {
                    ToastUtil.show("已授权");
                } else {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    ComponentName comp = new ComponentName("com.zenrefen.tomatotimetracker", "com.zenrefen.tomatotimetracker.UninstallDeviceReceiver");
                    // The extra names the receiver that the system prompt offers to activate; once
                    // the user accepts, isDeviceAdminActive returns true.
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, comp);
                    getContext().startActivity(intent);
                }
            }
        });

        findViewById(R.id.layout_boot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vendors keep the auto-start switch in their own screens; the app's settings page
                // leads there.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        android.net.Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("TAG","onWindowFocusChanged" + " " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Runs only on gaining focus, when the dialog first shows or the user comes back from a
        // settings screen, so the icons reflect grants made there.
        if (hasFocus) {
            ImageView overlayIcon = findViewById(R.id.image_is_grant_window);
            if (isOverlayGranted()) {
                overlayIcon.setImageResource(R.mipmap.ic_correct);
            } else {
                overlayIcon.setImageResource(R.mipmap.ic_incorrect);
            }
            ImageView usageIcon = findViewById(R.id.image_is_grant_usage);
            if (isUsageAccessGranted()) {
                usageIcon.setImageResource(R.mipmap.ic_correct);
            } else {
                usageIcon.setImageResource(R.mipmap.ic_incorrect);
            }

            ImageView adminIcon = findViewById(R.id.image_is_grant_no_uninstall);
            if (isDeviceAdminActive()) {
                adminIcon.setImageResource(R.mipmap.ic_correct);
            } else {
                adminIcon.setImageResource(R.mipmap.ic_incorrect);
            }
        }
    }

    /**
     * Closes the dialog for any view that uses the dialog itself as its click listener; none of
     * the four rows above does.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
