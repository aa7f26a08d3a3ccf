package statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

/**
 * Sets the activity's layout and, when immersive, draws it under a transparent status bar; the
 * result tells whether it did, so the caller pads the content by the bar height.
 */
public class StatusBarHelper {
    public final Activity activity;
    public boolean immersive;
    public int layout;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public Result apply() {
        activity.setContentView(layout);
        Result result = new Result();
        if (immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            result.applied = true;
        }
        return result;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static class Result {
        public boolean applied;
    }
}
