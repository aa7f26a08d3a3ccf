/*
 * Device admin receiver that passes broadcasts to the default handling and returns an empty
 * warning text when deactivation is requested.
 */
package com.zenrefen.tomatotimetracker;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class UninstallDeviceReceiver extends DeviceAdminReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "";
    }

}
