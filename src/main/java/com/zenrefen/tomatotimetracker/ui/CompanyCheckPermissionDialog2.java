package com.zenrefen.tomatotimetracker.ui;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import app.base.core.util.permission.OverlayChecker;

import com.zenrefen.tomatotimetracker.UninstallDeviceReceiver;
import com.zenrefen.tomatotimetracker.utils.AppUsageUtil;

/**
 * The grants a pending phone lock needs, checked from a service: overlay, usage access and the
 * device admin of UninstallDeviceReceiver (the same three as CompanyCheckPermissionDialog).
 */
public class CompanyCheckPermissionDialog2 {
    public final Context context;

    public CompanyCheckPermissionDialog2(Context context) {
        this.context = context;
    }

    public boolean hasPermission() {
        DevicePolicyManager devicePolicy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return OverlayChecker.getInstance().isGranted(context) && new AppUsageUtil(context).isGranted()
                && devicePolicy.isAdminActive(new ComponentName(context, UninstallDeviceReceiver.class));
    }
}
