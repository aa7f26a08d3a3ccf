/*
 * Counts activity lifecycle transitions across the app. Once registered as lifecycle callbacks,
 * every start, resume, pause and stop of any activity bumps a shared static counter, while create,
 * save-state and destroy events are ignored.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityCounter implements Application.ActivityLifecycleCallbacks {
    /**
     * All four counters are static, start at zero and only ever increase here; nothing in this
     * class resets them, so they hold running totals for the process.
     */
    public static int pausedCount = 0;
    public static int resumedCount = 0;
    public static int stoppedCount = 0;
    public static int startedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
