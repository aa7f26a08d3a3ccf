/*
 * Inflates the window timer screen into a FrameLayout, shows a plan's elapsed or remaining time on
 * a text and a progress ring, and switches between running and paused controls. Every getContext()
 * cast assumes the hosting context is WindowTimeActivity, which supplies the plan and carries out
 * pause, resume and finish. The constructor resolves each settings switch from the plan's per-plan
 * value: -1 follows the global PreferenceStore value, 0 means off, and any other value means on.
 * The activity pushes each tick through updateTime, which also stores remainingTime for
 * openCalendarStyle. While running, a two-ring ripple pulses, and rippleActive gates its delayed
 * second half.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.TintContextWrapper;

import app.ui.listener2.CalendarStyleListener;
import app.ui.listener2.HideLayoutClickListener;
import app.ui.listener2.MusicListener;
import app.ui.listener2.ScreenKeepOnListener;
import app.ui.listener2.TickingListener;
import app.ui.listener2.VibrateListener;
import app.util.PreferenceStore;
import app.tomato.core.util.lock.LockHelper;
import app.database.plan.PlanDao;

import time.DateUtil;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.countdowncalendarstyleactivity.CountdownCalendarStyleActivity;

public class TimeFrameLayout extends FrameLayout {
    public final Context context;
    public TextView timeText;
    public TextView planNameText;
    public TextView pauseText, continueText, overText;
    public ImageView giveUpImage, setImage;
    public TextView calendarCountdownText;
    public CircleRingView circleRingView;
    public View outerRippleView, innerRippleView;
    public LinearLayout continueOrOverLayout;
    public View setPanelView;
    public Animation outerRippleAnimation;
    public Animation innerRippleAnimation;
    public boolean timerFlag;
    public boolean stateFlag;
    /**
     * Read by rippleRunnable when it fires; showPausedControls and stopRippleAnimations clear it
     * so a pending delayed start does nothing.
     */
    public boolean rippleActive;
    /**
     * Set once in the constructor from the plan or the preference, then read through
     * isCalendarStyleEnabled by startTimer.
     */
    public boolean isCalendarStyle = false;
    /**
     * Last millis value given to updateTime, and 0 before the first tick; openCalendarStyle
     * forwards it and launches only when it is not negative.
     */
    public long remainingTime;

    public TimeFrameLayout(Context context) {
        super(context);
        this.context = context;
        //使用LayoutInflater动态加载界面
        LayoutInflater.from(context).inflate(R.layout.activity_window_time, this, true);
        //初始化界面控件
        timeText = findViewById(R.id.text_time);
        planNameText = findViewById(R.id.text_plan_name);
        pauseText = findViewById(R.id.text_pause);
        continueText = findViewById(R.id.text_continue);
        overText = findViewById(R.id.text_over);
        giveUpImage = findViewById(R.id.image_give_up);
        calendarCountdownText = findViewById(R.id.text_calendar_countdown_style);
        // The asset font is applied only to the calendar countdown text; the other texts keep
        // their layout fonts.
        Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "dxbtime.ttf");
        calendarCountdownText.setTypeface(typeface);
        setImage = findViewById(R.id.image_set);
        continueOrOverLayout = findViewById(R.id.layout_continue_or_over);
        circleRingView = findViewById(R.id.view_circle_ring);
        outerRippleView = findViewById(R.id.view1);
        innerRippleView = findViewById(R.id.view2);

        // Lock-machine plans hide both the over text and the give-up icon, so these two ways of
        // ending the timer do not appear.
        if (getPlan().isLockMachine()) {
            overText.setVisibility(View.GONE);
            giveUpImage.setVisibility(View.GONE);
        }

        setPanelView = findViewById(R.id.layout_dialog_panel_set);
        setPanelView.setOnClickListener(new HideLayoutClickListener(this));

        //初始化开关
        SwitchCompat keepScreenOnSwitch = findViewById(R.id.switch_keep_screen_on);
        SwitchCompat tickingSwitch = findViewById(R.id.switch_play_ticking_hint);
        SwitchCompat vibrateSwitch = findViewById(R.id.switch_vibrate_hint);
        SwitchCompat musicSwitch = findViewById(R.id.switch_music_hint);
        SwitchCompat calendarStyleSwitch = findViewById(R.id.switch_calendar_style_hint);

        // Type 0 plans never show the vibrate or music switches, though their checked state below
        // is still set.
        if (getPlan().getType() == 0) {
            vibrateSwitch.setVisibility(View.GONE);
            musicSwitch.setVisibility(View.GONE);
        }

        // Tri-state per-plan flag, for example getIsTicking() of 2 takes the last branch and
        // checks the switch, while -1 copies the global preference.
        if (getPlan().getIsTicking() == -1) {
            tickingSwitch.setChecked(PreferenceStore.isTickingEnabled());
        } else if (getPlan().getIsTicking() == 0) {
            tickingSwitch.setChecked(false);
        } else {
            tickingSwitch.setChecked(true);
        }

        // Besides the switch, setKeepScreenOn is applied to this view, so the screen stays on
        // while the view is shown.
        if (getPlan().getIsScreenOn() == -1) {
            keepScreenOnSwitch.setChecked(PreferenceStore.isKeepScreenOn());
            setKeepScreenOn(PreferenceStore.isKeepScreenOn());
        } else if (getPlan().getIsScreenOn() == 0) {
            keepScreenOnSwitch.setChecked(false);
            setKeepScreenOn(false);
        } else {
            keepScreenOnSwitch.setChecked(true);
            setKeepScreenOn(true);
        }

        if (getPlan().getIsVibrate() == -1) {
            vibrateSwitch.setChecked(PreferenceStore.isVibrateEnabled());
            PreferenceStore.isVibrateEnabled();
        } else if (getPlan().getIsVibrate() == 0) {
            vibrateSwitch.setChecked(false);
        } else {
            vibrateSwitch.setChecked(true);
        }

        if (getPlan().getIsMusic() == -1) {
            musicSwitch.setChecked(PreferenceStore.isMusicEnabled());
            PreferenceStore.isMusicEnabled();
        } else if (getPlan().getIsMusic() == 0) {
            musicSwitch.setChecked(false);
        } else {
            musicSwitch.setChecked(true);
        }

        // isCalendarStyle must be resolved here, before startTimer(200) below, because startTimer
        // reads it.
        if (getPlan().getIsCalendarStyle() == -1) {
            calendarStyleSwitch.setChecked(PreferenceStore.isCalendarStyle());
            isCalendarStyle = PreferenceStore.isCalendarStyle();
        } else if (getPlan().getIsCalendarStyle() == 0) {
            calendarStyleSwitch.setChecked(false);
            isCalendarStyle = false;
        } else {
            calendarStyleSwitch.setChecked(true);
            isCalendarStyle = true;
        }
        // With calendar style the activity locks orientation after 200 ms; otherwise it locks
        // portrait at once.
        startTimer(200);

        // Listeners are attached only after every setChecked call above, so setting the initial
        // state does not fire them.
        keepScreenOnSwitch.setOnCheckedChangeListener(new ScreenKeepOnListener(this));
        tickingSwitch.setOnCheckedChangeListener(new TickingListener(this));
        vibrateSwitch.setOnCheckedChangeListener(new VibrateListener(this));
        musicSwitch.setOnCheckedChangeListener(new MusicListener(this));

        calendarStyleSwitch.setOnCheckedChangeListener(new CalendarStyleListener(this));

        //绑定点击事件
        bindClickListeners();

        //初始化计划名称
        planNameText.setText(getPlan().getName());
        planNameText.setSelected(true); //使计划名称文字能够滚动着显示
    }

    /**
     * Shows the pause control, restarts the ripple pulse and turns the top icon into a close icon.
     */
    public void showRunningControls() {
        continueOrOverLayout.setVisibility(View.GONE);
        pauseText.setVisibility(View.VISIBLE);

        // Clears any ripple left from an earlier call so callbacks do not stack. This also resets
        // rippleActive to false, so rippleActive must be set true after it.
        stopRippleAnimations();
        rippleActive = true;

        outerRippleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.circle_ripple_anim);
        innerRippleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.circle_ripple_anim);
        outerRippleAnimation.setDuration(3800);
        innerRippleAnimation.setDuration(3800);
        outerRippleView.startAnimation(outerRippleAnimation);
        // The inner ring starts 1900 ms later, half of the 3800 ms duration, so the two rings are
        // offset by half a cycle.
        postDelayed(rippleRunnable, 1900);

        //暂停模式下顶部显示关闭图标，点击时重新绑定点击事件
        giveUpImage.setImageResource(R.drawable.ic_close_black_24dp);
        giveUpImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only rebinds the default handlers; it ends nothing itself, so a later
                // tap on the icon reaches backClickListener or overClickListener.
                bindClickListeners();
            }
        });
    }

    /**
     * Hides pause, shows continue and over, and stops the ripple with the same steps as
     * stopRippleAnimations.
     */
    public void showPausedControls() {
        continueOrOverLayout.setVisibility(View.VISIBLE);
        pauseText.setVisibility(View.GONE);

        rippleActive = false;
        removeCallbacks(rippleRunnable);
        outerRippleView.clearAnimation();
        innerRippleView.clearAnimation();

        //继续模式下顶部显示后退图标
        giveUpImage.setImageResource(R.drawable.ic_arrow_back_black_26dp);
        giveUpImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context may be a TintContextWrapper, so it is unwrapped once before the cast.
                Context viewContext = v.getContext();
                //视图的Context可能是包装过的，需取其基础Context
                ((WindowTimeActivity) (viewContext instanceof TintContextWrapper ? ((ContextWrapper) viewContext).getBaseContext() : viewContext))
                        .finish();
            }
        });
    }

    /**
     * The activity's timer is paused first, then the controls switch to the paused layout.
     */
    public OnClickListener pauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ((WindowTimeActivity) getContext()).pauseTimer();

            //修改暂停模式控件显示
            showPausedControls();
        }
    };

    /**
     * Passes null as the view; backClickListener never reads its view, so null is accepted.
     */
    public OnClickListener overClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            backClickListener.onClick(null);
        }
    };

    /**
     * Ends timing through the activity's finishTiming; both plan types and the back key can reach
     * this.
     */
    public OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WindowTimeActivity activity = ((WindowTimeActivity) getContext());
            activity.finishTiming();
        }
    };

    public Runnable rippleRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked when the runnable runs, not when it was posted, so a pause within the 1900
            // ms gap leaves the inner ring still.
            if (rippleActive) {
                innerRippleView.setVisibility(View.VISIBLE);
                innerRippleView.startAnimation(innerRippleAnimation);
            }
        }
    };

    /**
     * Not cached: each call asks the activity, so it reflects whatever plan the activity holds at
     * that moment.
     */
    private Plan getPlan() {
        return ((WindowTimeActivity) getContext()).getPlan();
    }

    /**
     * For lock-machine plans the lock is suspended before the launch check, and the plan and
     * remainingTime are passed as extras.
     */
    public void openCalendarStyle() {
        if (getPlan().isLockMachine()) {
            LockHelper.getInstance().suspendLock();
        }
        Intent intent = new Intent(getContext(), CountdownCalendarStyleActivity.class);
        intent.putExtra("plan", getPlan());
        intent.putExtra("time", remainingTime);
        // With remainingTime at its initial 0 the activity still launches; only a negative value
        // stops it.
        if (remainingTime >= 0) {
            ((WindowTimeActivity) getContext()).lockPortrait();
            getContext().startActivity(intent);
        }
    }

    /**
     * Only picks the orientation lock: delayed by intervalMillis in calendar style, otherwise
     * portrait at once; no timer is started here.
     */
    public void startTimer(int intervalMillis) {
        if (isCalendarStyleEnabled()) {
            ((WindowTimeActivity) getContext()).lockOrientationDelayed(intervalMillis);
        } else {
            ((WindowTimeActivity) getContext()).lockPortrait();
        }
    }

    /**
     * Both texts show millis in either mode; only countdown mode moves the ring.
     */
    public void updateTime(boolean countUpMode, long millis) {
        remainingTime = millis;
        if (countUpMode) {
            timeText.setText(DateUtil.formatTimer(millis));
            calendarCountdownText.setText(DateUtil.formatTimer(millis));
        } else {
            // Plan length in milliseconds, for example 25 minutes gives 1,500,000.
            final long countDownTime = getPlan().getMinutes() * 60 * 1000;
            timeText.setText(DateUtil.formatTimer(millis));
            calendarCountdownText.setText(DateUtil.formatTimer(millis));
            float percentage;
            if (millis >= countDownTime) {
                percentage = 0;
            } else {
                // With 1,500,000 total: millis 1,499,000 gives 2,000 / 1,500,000, about 0.0013;
                // millis 1,000 gives exactly 1.0, so the ring is full with one second left; millis
                // 0 gives about 1.0007.
                percentage = (countDownTime - millis + 1000) * 1.0f / countDownTime;
            }
            circleRingView.setTimePercent(percentage);
        }
    }

    /**
     * Called by the constructor and by the close icon; it overwrites the give-up icon's handler
     * set by showRunningControls or showPausedControls.
     */
    public final void bindClickListeners() {
        pauseText.setOnClickListener(pauseClickListener);

        continueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改窗口时间界面计时的标志位
                ((WindowTimeActivity) getContext()).resumeTimer();

                //修改暂停模式控件显示
                showRunningControls();
            }
        });

        // Type 0 plans end through backClickListener directly; other types go through
        // overClickListener, which also ends in finishTiming.
        if (((WindowTimeActivity) getContext()).getPlan().getType() == 0) {
            overText.setOnClickListener(backClickListener);
            giveUpImage.setOnClickListener(backClickListener);
        } else {
            overText.setOnClickListener(overClickListener);
            giveUpImage.setOnClickListener(overClickListener);
        }

        // Resets the over label to its default string each time the handlers are rebound.
        overText.setText(R.string.over);

        setImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setPanelView.setVisibility(VISIBLE);
            }
        });

        calendarCountdownText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendarStyle();
            }
        });
    }

    public boolean isCalendarStyleEnabled() {
        return isCalendarStyle;
    }

    /**
     * Order matters: an open settings panel is closed first and nothing else happens; lock-machine
     * plans otherwise ignore back.
     */
    public void handleBack() {
        if (setPanelView.getVisibility() == View.VISIBLE) {
            setPanelView.setVisibility(View.GONE);
            return;
        }

        if (!getPlan().isLockMachine()) {
            // When the activity allows a direct finish, prepareFinish runs before finish;
            // otherwise back ends timing like the over or give-up controls.
            if (((WindowTimeActivity) getContext()).canFinishDirectly()) {
                ((WindowTimeActivity) getContext()).prepareFinish();
                ((WindowTimeActivity) getContext()).finish();
                return;
            }

            if (((WindowTimeActivity) getContext()).getPlan().getType() == 0) {
                backClickListener.onClick(this);
            } else {
                overClickListener.onClick(this);
            }
        }
    }

    /**
     * Clears the flag, removes any pending inner-ring start and clears both ring animations.
     */
    public final void stopRippleAnimations() {
        rippleActive = false;
        removeCallbacks(rippleRunnable);
        outerRippleView.clearAnimation();
        innerRippleView.clearAnimation();
    }

    /**
     * Static access to the private getPlan for callers that hold only a layout instance.
     */
    public static Plan planFrom(TimeFrameLayout layout) {
        return layout.getPlan();
    }

    /**
     * Static access to bindClickListeners, restoring the default handlers on the given layout.
     */
    public static void bindListenersOf(TimeFrameLayout layout) {
        layout.bindClickListeners();
    }

    /**
     * Fetched from AppDatabase on each call; no DAO reference is kept.
     */
    public PlanDao planDao() {
        return AppDatabase.getDatabase(getContext()).getPlanDao();
    }

    /**
     * Runs a database write on a worker thread and waits for it, as the service writes is_pause.
     */
    public void runOnWorker(Runnable runnable) {
        // join blocks the calling thread until the runnable finishes; if interrupted, the stack
        // trace is printed and the method returns without waiting further.
        Thread thread = new Thread(runnable);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
