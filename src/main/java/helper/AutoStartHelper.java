package helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** 打开本应用的系统设置页，用户在那里允许自启动 */
public class AutoStartHelper {
    public static void openAutoStartSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
    }
}
