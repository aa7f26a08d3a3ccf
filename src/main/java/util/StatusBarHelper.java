package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

/**
 * Sets an activity's layout and, when asked, draws it under a transparent status bar.
 */
public class StatusBarHelper {
    public final Activity activity;
    public boolean transparentStatusBar;
    public int layoutId;

    public static class Result {
        public boolean isTransparent;
    }

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setContentLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public Result apply() {
        activity.setContentView(layoutId);
        Result result = new Result();
        if (transparentStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            result.isTransparent = true;
        }
        return result;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
