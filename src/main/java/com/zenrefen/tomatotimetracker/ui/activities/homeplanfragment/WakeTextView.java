package com.zenrefen.tomatotimetracker.ui.activities.homeplanfragment;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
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
    /**
     * -1 means no start time. draw then only draws children and stops its refresh loop.
     */
    public long sleepStartTime = -1;

    public WakeTextView(Context context) {
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_wake_text, this, true);

        getContext().registerReceiver(new SleepViewUpdateReceiver(this),
                new IntentFilter("com.zenrefen.tomatotimetracker.update.sleep.view.about"));
        // Receiver and thread are started once per instance, in the constructor.
        new Thread(new androidx.appcompat.widget.z0_2(11, this)).start();
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        // While a start time is set, draw reschedules itself every 300 ms. The loop ends when
        // sleepStartTime returns to -1.
        if (sleepStartTime != -1) {
            long currentTime = System.currentTimeMillis();
            long sleepTime = currentTime - sleepStartTime;

            // Example: 3,725,000 ms gives 3725 s, 62 min, so 1 hour, 2 min, 5 s. Hours are
            // unpadded; minutes and seconds get a leading zero.
            long totalSeconds = sleepTime / 1000;
            long totalMinutes = totalSeconds / 60;
            long hours = totalMinutes / 60;
            long minutes = totalMinutes % 60;
            long seconds = totalSeconds % 60;
            StringBuilder duration = new StringBuilder();
            duration.append(hours);
            duration.append(App.instance.getString(R.string.hours));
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

            // Clock reading is the stored base in ms plus elapsed time. A base of 27,000,000 plus
            // 5,400,000 elapsed gives 32,400,000, shown as "09:00".
            long clockTime = PreferencesHelper.preferences.getLong("your_time_base", -1) + sleepTime;
            long clockHours = clockTime / 3600000;
            long clockMinutes = clockTime % 3600000 / 60000;
            String hourString = clockHours < 10
                    ? androidx.activity.o_2.c("0", clockHours) : String.valueOf(clockHours);
            String minuteString = clockMinutes < 10
                    ? androidx.activity.o_2.c("0", clockMinutes) : String.valueOf(clockMinutes);
            timeText.setText(hourString + ":" + minuteString);

            this.postInvalidateDelayed(300);
        }
    }
}
