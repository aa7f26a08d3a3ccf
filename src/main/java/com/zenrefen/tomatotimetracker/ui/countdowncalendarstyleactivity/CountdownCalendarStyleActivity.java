/*
 * Shows a running timer as flip-card digits in full screen, switching between a minute:second
 * layout and an hour:minute:second layout. The base countdown class drives it through onTick,
 * onStarted, onStopped and onRunEnded. onTick stores the time, splits it into hour, minute and
 * second, and posts flip-view updates to the UI thread. onCreate reads the plan and starting time
 * from the intent, picks the first layout, and overlays a control bar with back, pause/resume and
 * font buttons that hides itself three seconds after a tap. A font path chosen in the system
 * picker is saved to preferences in onActivityResult.
 */
package com.zenrefen.tomatotimetracker.ui.countdowncalendarstyleactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.core.base.countdown.CountdownActivity;
import app.core.base.countdown.page.PageAdapter;
import app.util.BackupUtil;
import app.util.PreferenceStore;

import com.zenrefen.library.FlipView;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.database.Plan;

import toast.ToastUtil;

public class CountdownCalendarStyleActivity extends CountdownActivity {

    /**
     * Latest time in milliseconds, first from the "time" intent extra and then from each onTick;
     * both layout builders read it to set their initial pages.
     */
    public long timeMillis;
    /**
     * True while the three-digit layout is inflated; onTick compares it with the hour count to
     * decide whether to swap layouts.
     */
    public boolean hourShown = false;
    public FlipView hourFlipView, minuteFlipView, secondFlipView;
    public boolean counting;
    public PageAdapter pageAdapter;
    public ImageView controlImage;
    public View controlLayout;

    // Consumes all touches so the flip views cannot be flipped by hand
    public View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };
    public View rootView;

    /**
     * Replaces the whole content view, so every flip view and adapter is rebuilt and the old hour
     * view is no longer on screen.
     */
    public void showMinuteSecondLayout() {
        hourShown = false;
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_countdown_calendar_style, null);
        rootView.findViewById(R.id.view_line);
        setContentView(rootView);

        minuteFlipView = findViewById(R.id.flip_view_minute);
        secondFlipView = findViewById(R.id.flip_view_second);
        minuteFlipView.setOnTouchListener(touchBlocker);
        secondFlipView.setOnTouchListener(touchBlocker);
        // One adapter instance is shared by both flip views of this layout.
        pageAdapter = new PageAdapter(this, R.layout.item_page);
        minuteFlipView.setAdapter(pageAdapter);
        secondFlipView.setAdapter(pageAdapter);

        long totalSeconds;
        totalSeconds = timeMillis / 1000;
        // Minute within the hour, the same as totalSeconds % 3600 / 60; for 3725 seconds this is
        // (3725 - 3600) / 60 = 2.
        long minute = (totalSeconds - ((totalSeconds / 3600) * 3600)) / 60;
        long second = totalSeconds % 60;
        // setPage places the digit directly, so the new layout opens on the current time.
        minuteFlipView.setPage((int) minute);
        secondFlipView.setPage((int) second);
    }

    public void updateControlIcon() {
        if (counting) {
            controlImage.setImageResource(R.drawable.ic_baseline_pause_24);
        } else {
            controlImage.setImageResource(R.drawable.ic_baseline_play_arrow_24);
        }
    }

    public void setHourPage(long hourCount) {
        int i = (int) (hourCount);
        // The hour count is narrowed to int for the page index, and the flip is posted because
        // onTick may run off the UI thread.
        runOnUiThread(() -> hourFlipView.flipTo(i));
    }

    @Override
    public void onRunEnded(String reason) {
        // Shows the reason as a toast and opens the main screen; this activity is not finished
        // here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showMessage(reason);
                startActivity(new Intent(CountdownCalendarStyleActivity.this, MainActivity.class));
            }
        });
    }

    @Override
    public void onTick(boolean reverse, long timeMillis) {
        // Stored before any layout swap is posted, so the rebuilt layout starts from this tick's
        // time.
        this.timeMillis = timeMillis;
        long totalSeconds = timeMillis / 1000;

        Log.e("TAG", "TIME:" + totalSeconds);

        // Switch between the hour:minute:second and minute:second layouts when the hour count changes
        if (totalSeconds / 3600 != 0 && !hourShown) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHourMinuteSecondLayout();
                }
            });
        } else if (totalSeconds / 3600 == 0 && hourShown) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMinuteSecondLayout();
                }
            });
        }
        // hourShown changes only when the posted layout swap actually runs, so this reads the flag
        // as it is at this moment.
        if (hourShown) {
            setHourPage(totalSeconds / 3600);
        }

        // Same split as the layout builders: 3725 seconds gives minute 2 and second 3725 % 60 = 5.
        updateMinute(reverse, (totalSeconds - ((totalSeconds / 3600) * 3600)) / 60);
        updateSecond(reverse, totalSeconds % 60);
    }

    /**
     * Wrapping to 59 with reverse false, or to 0 with reverse true, sets the page directly; every
     * other value uses flipTo.
     */
    public void updateMinute(boolean reverse, long minuteOfHour) {
        Runnable runnable;
        if (minuteOfHour == 59 && !reverse) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    minuteFlipView.setPage(59);
                }
            };
        } else if (minuteOfHour == 0 && reverse) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    minuteFlipView.setPage(0);
                }
            };
        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    minuteFlipView.flipTo((int) minuteOfHour);
                }
            };
        }
        // Flip view changes are posted to the UI thread, as in onRunEnded and onTick.
        runOnUiThread(runnable);
    }

    /**
     * Same wrap handling as updateMinute, applied to the second digit.
     */
    public void updateSecond(boolean reverse, long secondOfMinute) {
        Runnable runnable;
        if (secondOfMinute == 59 && !reverse) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    secondFlipView.setPage(59);
                }
            };
        } else if (secondOfMinute == 0 && reverse) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    secondFlipView.setPage(0);
                }
            };
        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    secondFlipView.flipTo((int) secondOfMinute);
                }
            };
        }
        runOnUiThread(runnable);
    }

    @Override
    public void onStarted() {
        // Keeps counting in line with the base class so the play/pause icon shows the real state.
        counting = true;
        updateControlIcon();
    }

    @Override
    public void onStopped() {
        counting = false;
        updateControlIcon();
    }

    @Override
    public Resources getResources() {
        // Any fontScale other than 1.0 is replaced by a full default configuration, so the flip
        // digits keep their designed size whatever the system text size is.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Ignore the system font scale
        if (configuration.fontScale != 1.0f) {
            configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // Calling getResources here re-applies the default configuration before the superclass
        // handles the change.
        if (newConfiguration.fontScale != 1.0f) {
            getResources();
        }
        super.onConfigurationChanged(newConfiguration);
    }

    /**
     * Created when the activity is constructed, so it posts to the main thread's looper.
     */
    public Handler handler = new Handler();
    /**
     * Posted three seconds after each tap on the control container to hide the control bar again.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            controlLayout.setVisibility(View.INVISIBLE);
        }
    };

    public Plan plan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and hides the status and navigation bars, with sticky immersive mode
        // bringing them back only briefly on swipe.
        getWindow().getDecorView().setKeepScreenOn(true);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        plan = (Plan) getIntent().getSerializableExtra("plan");
        // Fails if the intent has no "plan" extra; a paused plan starts with counting false and
        // the play icon.
        counting = !plan.isPause();
        // A missing "time" extra gives -1, and -1 / 1000 / 3600 is 0, so the minute:second layout
        // is chosen.
        timeMillis = getIntent().getLongExtra("time", -1);
        if (timeMillis / 1000 / 3600 > 0) {
            showHourMinuteSecondLayout();
        } else {
            showMinuteSecondLayout();
        }

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // With attachToRoot true, inflate returns the decor view itself, and the lookups below
        // search it for the overlay's views.
        View controlContainer = LayoutInflater.from(this).inflate(R.layout.layout_countdown_control,
                decorView,
                true
        );
        View container = controlContainer.findViewById(R.id.layout_control_container);
        controlLayout = controlContainer.findViewById(R.id.layout_control);
        container.setOnClickListener(view -> {
            // Removing the pending hide before reposting means each tap restarts the three-second
            // timer instead of stacking hides.
            handler.removeCallbacks(hideControlsTask);
            controlLayout.setVisibility(View.VISIBLE);
            handler.postDelayed(hideControlsTask, 3000);
        });
        controlLayout.findViewById(R.id.image_back).setOnClickListener(view -> finish());
        controlImage = controlLayout.findViewById(R.id.image_control_counting);
        controlImage.setOnClickListener(view -> {
            // The flag and icon change first, then the base class is told to resume or pause.
            counting = !counting;
            updateControlIcon();
            if (counting) {
                resumeCounting();
            } else {
                pauseCounting();
            }
        });
        updateControlIcon();
        controlLayout.findViewById(R.id.image_font).setOnClickListener(view -> {
            new AlertDialog.Builder(CountdownCalendarStyleActivity.this)
                    .setTitle("是否切换字体")
                    .setMessage("点击确定，进入文件查看器选择自己想要的字体，选中后重新进入此界面即可生效")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setNeutralButton("恢复默认", (dialogInterface, i) -> {
                        // The neutral button stores a null path to return to the default font.
                        PreferenceStore.tomatoPrefs.edit().putString("counting_style_font_path", null).apply();
                    })
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("font/*");
                        // The picker result comes back to onActivityResult under fontRequestCode;
                        // per the dialog text, the font applies only when this screen is opened
                        // again.
                        startActivityForResult(intent, fontRequestCode);
                    })
                    .show();
        });
        intent.putExtra("plan", plan);
    }

    public int fontRequestCode = 23;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both a successful result and the font request code are required before the path is
        // stored.
        if (resultCode == RESULT_OK) {
            if (requestCode == fontRequestCode) {
                // Converts the returned content URI to a file path before it is saved under the
                // same preference key the reset button clears.
                String path = BackupUtil.getPath(this, data.getData());
                PreferenceStore.tomatoPrefs.edit().putString("counting_style_font_path", path).apply();
            }
        }
    }

    @Override
    public Plan getPlan() {
        return plan;
    }

    public void showHourMinuteSecondLayout() {
        hourShown = true;
        // Uses a separate layout and page item layout from the minute:second version, shared by
        // all three flip views.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_countdown_calendar_style_3, null);
        rootView.findViewById(R.id.view_line);
        setContentView(rootView);

        hourFlipView = findViewById(R.id.flip_view_hour);
        minuteFlipView = findViewById(R.id.flip_view_minute);
        secondFlipView = findViewById(R.id.flip_view_second);
        hourFlipView.setOnTouchListener(touchBlocker);
        minuteFlipView.setOnTouchListener(touchBlocker);
        secondFlipView.setOnTouchListener(touchBlocker);
        pageAdapter = new PageAdapter(this, R.layout.item_page_3);
        hourFlipView.setAdapter(pageAdapter);
        minuteFlipView.setAdapter(pageAdapter);
        secondFlipView.setAdapter(pageAdapter);

        long totalSeconds = timeMillis / 1000;

        // Hour, minute and second pages are set directly from the stored time, so the new layout
        // matches the current tick at once.
        hourFlipView.setPage((int) (totalSeconds / 3600));
        long minute = (totalSeconds - ((totalSeconds / 3600) * 3600)) / 60;
        long second = totalSeconds % 60;
        minuteFlipView.setPage((int) minute);
        secondFlipView.setPage((int) second);
    }
}
