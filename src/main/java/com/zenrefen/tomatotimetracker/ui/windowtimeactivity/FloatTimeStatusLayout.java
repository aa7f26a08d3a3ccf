/*
 * A draggable floating status view, placed in its own WindowManager window, shows whether timing
 * runs or is paused. A tap with no drag beyond the touch slop calls toggleState. toggleState tells
 * UpdateTimeService to continue or pause through ServiceLauncher and moves state between 0 and 1.
 * Drags move the window by rewriting its layout params, so the finger keeps its offset on the
 * view.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.BackClickListener;

import i8.ServiceLauncher;

import java.lang.reflect.Field;

public class FloatTimeStatusLayout extends FrameLayout implements Runnable {
    public float rawX;
    public float rawY;
    public float downRawX;
    public float downRawY;
    /** Where the finger went down on the view, and the status bar height, for placing the window. */
    public int downX;
    public int downY;
    public int statusBarHeight;

    /**
     * 0 means the next toggle continues timing, and 1 means it pauses. The constructor's own
     * toggle leaves it at 1.
     */
    public int state = STATE_RUNNING;
    public static final int STATE_RUNNING = 0;

    public final Context context;
    public final TextView statusText;

    public FloatTimeStatusLayout(Context context) {
        super(context, null, 0);
        this.context = context;

        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_float_time_status, null);

        ImageView imageApp = view.findViewById(R.id.image_app);
        imageApp.setOnClickListener(new BackClickListener(16, this));

        statusText = view.findViewById(R.id.text_status);

        addView(view);

        // State starts at 0, so building the view sends continue, shows 正在计时 and moves state to 1.
        // The first tap is therefore a pause.
        toggleState();

        statusBarHeight = getStatusBarHeight();
    }

    /**
     * Each call acts on the current state and then advances it: 0 sends continue and goes to 1,
     * and 1 sends pause and goes back to 0. Any other value returns without sending anything.
     */
    public void toggleState() {
        switch (state) {
            case 0:
                statusText.setText("正在计时");
                Intent intent = new Intent(getContext(), UpdateTimeService.class);
                intent.putExtra("action", "continue");
                ServiceLauncher.startService(getContext(), intent);
                break;
            case 1:
                statusText.setText("已暂停");
                intent = new Intent(getContext(), UpdateTimeService.class);
                intent.putExtra("action", "pause");
                ServiceLauncher.startService(getContext(), intent);
                break;
            default:
                return;
        }

        state++;
        if (state > 1) {
            state = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取相对View的坐标，即以此View左上角为原点
                int x = (int) event.getX();
                int y = (int) event.getY();
                downX = x;
                downY = y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                rawX = event.getRawX();
                rawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP: {
                // Compares the position from the last ACTION_MOVE, not the up event's own, with
                // the down position. If neither axis moved more than the touch slop, the gesture
                // counts as a tap.
                if (Math.abs(rawX - downRawX) <= ViewConfiguration.get(context).getScaledTouchSlop() &&
                        Math.abs(rawY - downRawY) <= ViewConfiguration.get(context).getScaledTouchSlop()) {
                    toggleState();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                // Moves the floating window so the finger keeps its place on the view.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                params.x = (int) rawX - downX;
                // Example: finger down at view offset (20, 10), status bar 60 px, finger now at
                // raw (400, 700). The window goes to x 380 and y 700 - 10 - 60 = 630.
                params.y = (int) rawY - downY - statusBarHeight;
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
                break;
        }
        // Every event is consumed, so the drag and tap logic sees the whole gesture.
        return true;
    }

    @Override
    public void run() {
        throw new NullPointerException();
    }

    /**
     * Reads the internal status_bar_height dimension id by reflection and converts it to pixels.
     * Any failure returns 0, and the window is then placed with no status bar offset.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(obj);
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
