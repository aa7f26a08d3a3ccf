/*
 * Starts BootStartService when a broadcast it is registered for arrives, but only while no lock is
 * showing and the stored lock end time is still ahead.
 */
package com.zenrefen.tomatotimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.util.PreferenceStore;

import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.LockPhoneLayout;

public class BootStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The end time is compared in epoch milliseconds: an end at now plus 60000 passes, while
        // any past end skips the start.
        if (!LockPhoneLayout.isLocked && PreferenceStore.getLockPhoneToTime()> System.currentTimeMillis()) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                // 8.0需要先用startForegroundService，然后在服务内部调用startForeground，否则报错
                context.startForegroundService(new Intent(context, BootStartService.class));
            }else{
                context.startService(new Intent(context, BootStartService.class));
            }
        }
    }

}
