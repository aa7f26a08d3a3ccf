/*
 * Restores a phone lock that has not finished yet. It first enters the foreground with a
 * low-importance notification. If the lock is still due and not showing, it opens MainActivity and
 * starts a new LockPhoneLayout for the time that remains. All the work happens in onCreate, and
 * then the service stops itself, so each start runs once and leaves nothing running.
 */
package com.zenrefen.tomatotimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.util.PreferenceStore;

import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.LockPhoneLayout;

public class BootStartService extends Service {
    /**
     * Set in onCreate and not used again after it returns.
     */
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String channelId = "locking_notification";
        String channelName = "锁机通知";
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one whose id already exists leaves the
        // existing channel in place on later starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("锁机中");
            notificationManager.createNotificationChannel(channel);
        }

        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("锁机")
                .setContentText("处于锁机中...")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(Color.WHITE);
        // Public visibility lets the notification text show on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Must run soon after the receiver's startForegroundService on API 26 and later; the id is
        // 3.
        startForeground(3, notification);

        // The same check as the receiver, run again because the state may change before the
        // service starts. Either way the service then leaves the foreground and stops.
        if (!LockPhoneLayout.isLocked && PreferenceStore.getLockPhoneToTime() > System.currentTimeMillis()) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);

            // The lock shows again for the time that is left.
            new LockPhoneLayout(this).startLock(PreferenceStore.getLockPhoneToTime() - System.currentTimeMillis());
        }
        // Passing true also removes the notification.
        stopForeground(true);
        stopSelf();
    }
}
