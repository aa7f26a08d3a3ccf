/*
 * Checks for and requests the permission to draw over other apps, through one shared instance.
 */
package app.base.core.util.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The "draw over other apps" grant.
 */
public class OverlayChecker {
    public static final OverlayChecker INSTANCE = new OverlayChecker();

    public static OverlayChecker getInstance() {
        return INSTANCE;
    }

    public boolean isGranted(Context context) {
        // Below Android 6.0 the grant comes with the install, so only newer versions ask
        // Settings.canDrawOverlays.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets the settings screen start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
