/*
 * Shows a live elapsed time and a derived clock time on two texts while sleepStartTime is set. The
 * constructor inflates the layout, registers a receiver for an app-specific broadcast action, and
 * starts a background thread. draw formats the time elapsed since sleepStartTime and adds it to a
 * base time stored in preferences. It then schedules another redraw, so the texts keep refreshing
 * until sleepStartTime is -1. onDetachedFromWindow unregisters the receiver.
 */
package com.zenrefen.tomatotimetracker.ui.activities.homeplanfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.R;

import helper.PreferencesHelper;

public class WakeTextView extends FrameLayout {

    public static final int DEFAULT_FLAG = 0;

    public TextView hoursText;
    public TextView timeText;
    public BroadcastReceiver sleepReceiver;
    /**
     * -1 means no start time; draw then leaves the texts untouched and queues no further redraw.
     */
    public long sleepStartTime = -1;

    public WakeTextView(Context context) {
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_wake_text, this, true);
        hoursText = findViewById(R.id.text_hours);
        timeText = findViewById(R.id.text_time);

        sleepReceiver = new SleepViewUpdateReceiver(this);
        IntentFilter sleepFilter = new IntentFilter("com.zenrefen.tomatotimetracker.update.sleep.view.about");
        // From API 33 the flagged overload is used. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(sleepReceiver, sleepFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(sleepReceiver, sleepFilter);
        }
        new Thread(new androidx.appcompat.widget.z0_2(11, this)).start();
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        if (sleepStartTime != -1) {
            long currentTime = System.currentTimeMillis();
            long sleepTime = currentTime - sleepStartTime;

            // Integer division truncates each unit. For example, 3,725,000 ms gives 3725 s and 62
            // min, so 1 h, 2 min and 5 s.
            long totalSeconds = sleepTime / 1000;
            long totalMinutes = totalSeconds / 60;
            long hours = totalMinutes / 60;
            long minutes = totalMinutes % 60;
            long seconds = totalSeconds % 60;
            StringBuilder duration = new StringBuilder();
            duration.append(hours);
            duration.append(App.instance.getString(R.string.hours));
            // Minutes and seconds are padded to two digits, giving 1, 02 and 05 around the unit
            // strings; hours are never padded.
            if (minutes < 10) {
                duration.append("0");
            }
            duration.append(minutes);
            duration.append(App.instance.getString(R.string.minutes));
            if (seconds < 10) {
                duration.append("0");
            }
            duration.append(seconds).append(App.instance.getString(R.string.seconds));
            hoursText.setText("醒来 " + duration);

            // A missing base reads as -1, so the clock is then computed from sleepTime - 1.
            long clockTime = PreferencesHelper.preferences.getLong("your_time_base", -1) + sleepTime;
            // Wrapped to a 24-hour day. For example, 30,600,000 ms gives hour 8 and minute 30. The
            // 8 goes through o_2.c with "0" and the 30 through String.valueOf.
            long clockHours = clockTime / 3600000 % 24;
            long clockMinutes = clockTime % 3600000 / 60000;
            String hourString = clockHours < 10
                    ? androidx.activity.o_2.c("0", clockHours) : String.valueOf(clockHours);
            String minuteString = clockMinutes < 10
                    ? androidx.activity.o_2.c("0", clockMinutes) : String.valueOf(clockMinutes);
            timeText.setText(hourString + ":" + minuteString);

            // Re-queues draw every 300 ms while a start time is set, which keeps both texts
            // ticking.
            this.postInvalidateDelayed(300);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The receiver registered in the constructor goes with the view.
        if (sleepReceiver != null) {
            getContext().unregisterReceiver(sleepReceiver);
            // Nulled so a second detach does not unregister again, which would throw
            // IllegalArgumentException.
            sleepReceiver = null;
        }
    }
}
