package app.tomato.core.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import app.base.BaseActivity;

import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.UpdateTimeService;

/**
 * Base of the timing screen: binds UpdateTimeService through {@link #serviceIntent}, receives its
 * callbacks and passes pause, continue and end to it.
 */
public abstract class WindowBaseActivity extends BaseActivity implements UpdateTimeService.TimerCallback {
    public Intent serviceIntent;
    public UpdateTimeService service;
    public boolean serviceBound;
    // The plan id a shortcut asked for while another plan was running.
    public long shortcutPlanId;
    public boolean shortcutLaunch;
    public ExitHelper exitHelper = new ExitHelper();

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((UpdateTimeService.ThisBinder) binder).getService();
            serviceBound = true;
            service.setCallback(WindowBaseActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            service = null;
        }
    };

    public abstract Plan getPlan();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        serviceIntent = new Intent(this, UpdateTimeService.class);
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds after the subclass has put the plan into serviceIntent in its onCreate.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        bindService(serviceIntent, connection, BIND_AUTO_CREATE);
    }

    /**
     * Takes the ticks back from a screen opened on top (the calendar style).
     */
    @Override
    public void onResume() {
        super.onResume();
        if (serviceBound) {
            service.setCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        prepareFinish();
        super.onDestroy();
    }

    public boolean wasPaused() {
        return serviceBound ? service.isPaused() : getPlan().isPause();
    }

    public void pauseTimer() {
        if (serviceBound) {
            service.pauseTiming();
        }
    }

    public void resumeTimer() {
        if (serviceBound) {
            service.resumeTiming();
        }
    }

    public void finishTiming() {
        if (serviceBound) {
            service.stopTiming(false);
        } else {
            finish();
        }
    }

    /**
     * A shortcut launch shows the running plan; leaving it keeps that plan timing.
     */
    public boolean canFinishDirectly() {
        return shortcutLaunch;
    }

    /**
     * Lets the screen close while the service keeps counting.
     */
    public void prepareFinish() {
        if (serviceBound) {
            if (service.callback == this) {
                service.callback = null;
            }
            unbindService(connection);
            serviceBound = false;
        }
    }

    public class ExitHelper {
        public void exit() {
            finishTiming();
        }
    }
}
