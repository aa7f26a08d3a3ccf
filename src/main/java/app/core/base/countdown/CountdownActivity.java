/*
 * Base screen that binds UpdateTimeService on start and registers itself as the service's timer
 * callback once connected. The service's pause, resume and finish events map onto the subclass's
 * onStopped, onStarted and onRunEnded. resumeCounting and pauseCounting do nothing until the
 * binding completes. onDestroy clears the callback only if it still points here, then unbinds.
 */
package app.core.base.countdown;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.UpdateTimeService;

/**
 * A screen that shows the running timer of UpdateTimeService. It binds the service with
 * {@link #intent} (the subclass puts the "plan" extra in during onCreate), receives its ticks and
 * pauses or continues the run.
 */
public abstract class CountdownActivity extends AppCompatActivity implements UpdateTimeService.TimerCallback {
    /**
     * Created in onCreate, so it is ready when onStart binds with it.
     */
    public Intent intent;
    public UpdateTimeService service;
    /**
     * Set by the connection callbacks and cleared in onDestroy; onStart checks it so the service
     * is not bound twice.
     */
    public boolean serviceBound;

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((UpdateTimeService.ThisBinder) binder).getService();
            serviceBound = true;
            service.setCallback(CountdownActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            service = null;
        }
    };

    public abstract Plan getPlan();

    public abstract void onTick(boolean reverse, long timeMillis);

    public abstract void onRunEnded(String reason);

    public abstract void onStarted();

    public abstract void onStopped();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = new Intent(this, UpdateTimeService.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!serviceBound) {
            // BIND_AUTO_CREATE starts the service if it is not running. The connection arrives
            // asynchronously, so service stays null for a while after this call.
            bindService(intent, connection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        if (serviceBound) {
            // Another screen may have taken over the callback since then, so only this activity's
            // own registration is cleared.
            if (service.callback == this) {
                service.callback = null;
            }
            unbindService(connection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    public void resumeCounting() {
        if (service != null) {
            service.resumeTiming();
        }
    }

    public void pauseCounting() {
        if (service != null) {
            service.pauseTiming();
        }
    }

    @Override
    public void onPaused() {
        onStopped();
    }

    @Override
    public void onResumed() {
        onStarted();
    }

    @Override
    public void onFinished(String reason) {
        onRunEnded(reason);
    }
}
