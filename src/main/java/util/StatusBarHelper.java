/*
 * Holds a layout id and a transparency choice set by the caller, then apply sets up the window and
 * sets the layout. On API 21 and up with transparentStatusBar set, the window draws its own bar
 * backgrounds, the bar turns transparent and the layout extends under it. The returned Result has
 * both flags true only in that case. Static helpers read system bar heights from framework
 * dimensions.
 */
package util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Sets an activity's layout and, when asked, draws it under a transparent status bar. The result
 * tells the caller whether it has to pad its top by the status bar height.
 */
public class StatusBarHelper {
    public final Activity activity;
    public boolean transparentStatusBar;
    public int layoutId;

    public static class Result {
        public boolean underStatusBar;
        public boolean isTransparent;
    }

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * setContentView and setContentLayout both only store the id, and nothing is shown until apply
     * runs.
     */
    public void setContentView(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setContentLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public Result apply() {
        Result result = new Result();
        if (transparentStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This flag is needed for setStatusBarColor to take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            View decor = activity.getWindow().getDecorView();
            // The existing visibility flags are kept and the two layout flags are added, so
            // content extends under the status bar while the bar stays visible.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            result.underStatusBar = result.isTransparent = true;
        }
        // The layout is set after the window flags, so it goes into a window that is already
        // configured.
        activity.setContentView(layoutId);
        return result;
    }

    public static int getStatusBarHeight(android.content.Context context) {
        // getIdentifier returns 0 for an unknown name, so a device without this dimension reports
        // a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(android.content.Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
