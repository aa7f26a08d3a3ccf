package app.tomato.core.util.lock;

import android.view.View;

import app.core.common.util.floatwindow.FloatWindowManager;

/**
 * The lock of a lock-machine plan: view is the window shown over other apps while it lasts.
 */
public class LockHelper {
    private static LockHelper instance;

    public View view;

    public static synchronized LockHelper getInstance() {
        if (instance == null) {
            instance = new LockHelper();
        }
        return instance;
    }

    /**
     * Takes the window down for a while (another screen of the app opens); view is kept.
     */
    public void suspendLock() {
        if (view != null) {
            FloatWindowManager.getInstance().dismissWindow();
        }
    }

    public void unlock() {
        suspendLock();
        view = null;
    }
}
