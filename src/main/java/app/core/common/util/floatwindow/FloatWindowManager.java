/*
 * Lazily created, synchronized singleton that holds the state of one overlay window; permission
 * checks are passed on to OverlayChecker.
 */
package app.core.common.util.floatwindow;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import app.base.core.util.permission.OverlayChecker;

/**
 * Holds the one full-screen window shown over other apps. The caller fills contentView,
 * layoutParams and windowManager and adds the view; dismissWindow removes it.
 */
public class FloatWindowManager {
    private static FloatWindowManager instance;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View contentView;
    /**
     * Starts true; whoever adds contentView must set it to false, or dismissWindow will not remove
     * it.
     */
    public boolean isWindowDismissed = true;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public boolean checkPermission(Context context) {
        return OverlayChecker.getInstance().isGranted(context);
    }

    public void applyPermission(Context context) {
        OverlayChecker.getInstance().requestPermission(context);
    }

    public void dismissWindow() {
        // A second dismiss, or a dismiss before any add, only logs and returns.
        if (isWindowDismissed) {
            Log.e("FloatWindowManager", "window can not be dismiss cause it has not been added");
            return;
        }
        isWindowDismissed = true;
        // The flag is reset even when the manager or view is null, so the window counts as gone
        // either way; removeViewImmediate removes the view at once.
        if (windowManager != null && contentView != null) {
            windowManager.removeViewImmediate(contentView);
        }
    }
}
