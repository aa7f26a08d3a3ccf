/*
 * Sets an activity's layout and then, when padTopBar is set on API 21 or later, lets content
 * extend under a transparent status bar. The returned InsetsConfig repeats whether that happened,
 * so the caller knows whether to pad by getStatusBarHeight. Both bar heights come from framework
 * dimension names through one shared lookup.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/** 状态栏透明、内容画到状态栏下面；padTopBar 说明是否要给顶部留出状态栏的高度 */
public class WindowInsetsHelper {
    public final Activity activity;
    public boolean padTopBar;
    public int layoutId;

    public WindowInsetsHelper(Activity activity) {
        this.activity = activity;
    }

    public void setContentLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public InsetsConfig build() {
        // The content is set first, and the flags below then change the window it sits in.
        activity.setContentView(layoutId);
        boolean applied = padTopBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (applied) {
            // This call replaces all visibility flags rather than adding to them.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
        InsetsConfig config = new InsetsConfig();
        // The flag is false when padTopBar was unset or the API level is below 21, so the caller
        // pads only when the window was actually changed.
        config.padTopBar = applied;
        return config;
    }

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // Returns 0 when the name is not a framework dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static class InsetsConfig {
        public boolean padTopBar;
    }
}
