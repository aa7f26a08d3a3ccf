/*
 * Shows a full-screen flip-clock timer built on TimerActivity. onCreate reads the Plan and a time
 * extra from the intent, wires up the hour, minute and second FlipViews, and adds a control bar
 * and a screen burn-in guard overlay onto the decor view. The timer calls updateRemaining with
 * milliseconds; the method splits them into hours, minutes and seconds and posts each to its flip
 * view on the UI thread, using separate runnables at the wrap points. preventScreenHandler keeps
 * the guard shown for one minute and hidden for 21 minutes while the preference allows it.
 * getResources pins the font scale to the default.
 */
package com.zenrefen.tomatotimetracker.ui.countdowncalendarstyleactivity2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.ActionClickListener;
import com.zenrefen.tomatotimetracker.ui.BackClickListener;
import com.zenrefen.tomatotimetracker.ui.TimerActivity;
import com.zenrefen.tomatotimetracker.ui.mainactivity.MainActivity;

import f3.AppUtils;

import i8.AppPrefs;
import i8.FileUtils;

import j1.HideLabelsRunnable;

import l3.LayoutClickListener;

import o7.ControlClickListener;
import o7.Minute59Runnable;
import o7.MinuteRunnable;
import o7.MinuteZeroRunnable;
import o7.Second59Runnable;
import o7.SecondRunnable;
import o7.SecondZeroRunnable;
import o7.SetupRunnable;

public class CountdownCalendarStyleActivity2 extends TimerActivity {

    public Plan plan;
    public TextView preventScreenRuinView;

    public View lineView;
    public View lineSecondsView;
    public View mainLayout;
    public FlipView hourFlipView;
    public FlipView minuteFlipView;
    public FrameLayout secondFlipLayout;
    public FlipView secondFlipView;
    public ImageView countingIcon;
    /**
     * Starts as the inverse of the plan's pause flag and is flipped by the pause and resume
     * callbacks; it chooses the control icon.
     */
    public boolean counting;
    /**
     * onCreate sets this to true, which makes updateRemaining feed the hour view.
     */
    public boolean showHours = false;
    public View rootView;
    public View controlLayout;
    public static final int DEFAULT_VALUE = 0;
    /**
     * A result with this request code and RESULT_OK is treated as a chosen font file.
     */
    public final int REQUEST_CODE_FONT = 23;
    /**
     * 21 × 60 × 1000 = 1,260,000 ms, the hidden period between guard displays.
     */
    public final int PREVENT_SCREEN_INTERVAL_MS = 21 * 60 * 1000;
    /**
     * INVISIBLE hides the control bar but keeps its space in the layout.
     */
    public final Runnable hideControlTask = () -> controlLayout.setVisibility(View.INVISIBLE);
    public final Handler handler = new Handler();

    /**
     * Message 1 shows the guard and schedules message 2 after 60 s; message 2 hides it and
     * schedules message 1 after 21 minutes. If the preference is off when a message arrives, the
     * guard is hidden and nothing is rescheduled, which ends the cycle until the next onStart.
     */
    public final Handler preventScreenHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (AppPrefs.config.getBoolean("show_flip_prevent_screen_view", true)) {
                if (msg.what == 1) {
                    if (preventScreenRuinView != null) {
                        preventScreenRuinView.setVisibility(View.VISIBLE);
                    }
                    preventScreenHandler.sendEmptyMessageDelayed(2, 1000 * 60);
                } else if (msg.what == 2) {
                    if (preventScreenRuinView != null) {
                        preventScreenRuinView.setVisibility(View.INVISIBLE);
                    }
                    preventScreenHandler.sendEmptyMessageDelayed(1, PREVENT_SCREEN_INTERVAL_MS);
                }
            } else {
                if (preventScreenRuinView != null) {
                    preventScreenRuinView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    public final void onStart() {
        super.onStart();
        // The first display comes one full hidden period after the activity becomes visible.
        if (AppPrefs.config.getBoolean("show_flip_prevent_screen_view", true)) {
            preventScreenHandler.sendEmptyMessageDelayed(1, PREVENT_SCREEN_INTERVAL_MS);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Both message kinds are removed so the cycle cannot run while the activity is stopped;
        // onStart starts it again.
        preventScreenHandler.removeMessages(1);
        preventScreenHandler.removeMessages(2);
    }

    @Override
    public final Resources getResources() {
        // Any font scale other than 1 is reset by loading a default configuration, so sp sizes
        // ignore the system text-size setting (a scale of 1.3 becomes 1.0). This runs on every
        // getResources call, including the dimension lookup in onCreate.
        Resources resources = super.getResources();
        float defFontScale = 1.0f;
        if (resources.getConfiguration().fontScale != defFontScale) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Reapplies the reset before the framework handles the new configuration.
        if (newConfig.fontScale != 1) getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FONT) {
            // The picked URI is resolved to a path and stored in AppPrefs.prefs, not
            // AppPrefs.config; results that are cancelled or carry other request codes are
            // ignored.
            String path = FileUtils.getPath(this, data.getData());
            AppPrefs.prefs.edit().putString("counting_style_font_path", path).apply();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on while this window is shown; the immersive sticky flags hide the
        // status and navigation bars, which return only briefly after a swipe.
        getWindow().getDecorView().setKeepScreenOn(true);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The plan extra is required; a missing one fails on the next line.
        plan = (Plan) getIntent().getSerializableExtra("plan");
        counting = !plan.isPause();
        long ms = getIntent().getLongExtra("time", -1L) / 1000;
        long hour = ms / 3600;
        showHours = true;
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_countdown_calendar_style_v2, null);

        lineView = rootView.findViewById(R.id.view_line);
        lineSecondsView = rootView.findViewById(R.id.view_line_seconds);
        mainLayout = rootView.findViewById(R.id.layout_main);

        setContentView(rootView);
        hourFlipView = (FlipView) findViewById(R.id.flip_view_hour);
        minuteFlipView = findViewById(R.id.flip_view_minute);
        secondFlipLayout = findViewById(R.id.layout_flip_view_second);
        secondFlipView = findViewById(R.id.flip_view_second);
        // The seconds view is styled smaller than the others, with a small corner radius, a text
        // size of 26 and a near-black background.
        secondFlipView.setCorner((int) this.getResources().getDimension(R.dimen.calendar_clock_page_round_small));
        secondFlipView.setTextSize(26);
        secondFlipView.setBackgroundColor(Color.parseColor("#121212"));
        // Posting to rootView makes the setup run later on the UI thread, after setContentView has
        // attached the layout.
        rootView.post(new SetupRunnable(this));
        // With seconds hidden, the hour and minute labels are shown and then hidden again after 3
        // seconds.
        if (!AppPrefs.config.getBoolean("show_flip_screen_second", true)) {
            secondFlipLayout.setVisibility(View.INVISIBLE);
            View hourFlipLabel = findViewById(R.id.text_label_hours);
            View minuteFlipLabel = findViewById(R.id.text_label_minutes);

            hourFlipLabel.setVisibility(View.VISIBLE);
            minuteFlipLabel.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new HideLabelsRunnable(hourFlipLabel, 2, minuteFlipLabel), 3000);
        }

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // With attachToRoot set to true, inflate returns the root, so this variable holds the
        // decor view itself, and the lookups below search the whole window.
        View controlLayoutContainer = LayoutInflater.from(this).inflate(R.layout.layout_countdown_control, decorView, true);

        // Added to the decor view after the control layer, so the guard overlay is drawn above
        // both the clock and the control bar.
        LayoutInflater.from(this).inflate(R.layout.layout_prevent_screen_ruin, decorView, true);
        preventScreenRuinView = findViewById(R.id.view_prevent_screen_ruin);
        preventScreenRuinView.setOnClickListener(new ControlClickListener(this, 0));

        controlLayout = controlLayoutContainer.findViewById(R.id.layout_control);
        controlLayoutContainer.findViewById(R.id.layout_control_container).setOnClickListener(new LayoutClickListener(4, this));
        controlLayout.findViewById(R.id.image_back).setOnClickListener(new BackClickListener(2, this));
        countingIcon = controlLayout.findViewById(R.id.image_control_counting);

        countingIcon.setOnClickListener(new ActionClickListener(1, this));
        // Must run after countingIcon is assigned, so the icon matches the starting counting
        // state.
        updateControlIcon();
        controlLayout.findViewById(R.id.image_font).setOnClickListener(new ControlClickListener(this, 1));
        timerIntent.putExtra("plan", plan);
    }

    @Override
    public final void onFinishWithMessage(String message) {
        // The message may arrive off the UI thread, so the toast and the start of MainActivity are
        // posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showToast(message);
                startActivity(new Intent(CountdownCalendarStyleActivity2.this, MainActivity.class));
            }
        });
    }

    @Override
    public final Plan getPlan() {
        return plan;
    }

    @Override
    public final void updateRemaining(long ms, boolean increase) {
        if (preventScreenRuinView != null) {
            preventScreenRuinView.setText("屏幕防烧屏保，用于保护屏幕，点击即可关闭或一分钟后自动关闭\n" + AppUtils.formatDuration(ms));
        }
        if (hourFlipView != null) {
            hourFlipView.setScrollForwardDirection(!increase);
        }
        if (minuteFlipView != null) {
            minuteFlipView.setScrollForwardDirection(!increase);
        }
        if (secondFlipView != null) {
            secondFlipView.setScrollForwardDirection(!increase);
        }

        // Splits the milliseconds into parts; for example, 3,725,000 ms gives ss 3725, hour 1,
        // minute (3725 − 3600) / 60 = 2 and s = 5.
        long ss = ms / 1000;
        long hour = ss / 3600;
        if (showHours) {
            if (hourFlipView != null) {
                runOnUiThread(() -> hourFlipView.a((int) hour));
            }
        }
        long minute = (ss - hour * 3600) / 60;
        // Wrap points are checked before the general case: counting down from 1:00:00 to 0:59:59
        // gives minute 59 with increase false, and counting up to a new hour gives minute 0 with
        // increase true.
        if (minute == 59 && !increase) {
            runOnUiThread(new Minute59Runnable(this));
        } else if (minute == 0 && increase) {
            runOnUiThread(new MinuteZeroRunnable(this));
        } else {
            runOnUiThread(new MinuteRunnable(this, minute));
        }

        long s = ss % 60;
        // The same wrap test applies to seconds, as when 0:01:00 counts down to 0:00:59.
        if (s == 59 && !increase) {
            runOnUiThread(new Second59Runnable(this));
        } else if (s == 0 && increase) {
            runOnUiThread(new SecondZeroRunnable(this));
        } else {
            runOnUiThread(new SecondRunnable(this, s));
        }
    }

    @Override
    public final void onCountingPaused() {
        counting = false;
        updateControlIcon();
    }

    @Override
    public final void onCountingResumed() {
        counting = true;
        updateControlIcon();
    }

    /**
     * Shows the pause icon while counting and the play icon while paused.
     */
    public final void updateControlIcon() {
        if (counting) {
            countingIcon.setImageResource(R.drawable.ic_baseline_pause_24);
        } else {
            countingIcon.setImageResource(R.drawable.ic_baseline_play_arrow_24);
        }
    }

}
