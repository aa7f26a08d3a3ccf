/*
 * Holds the label, icon and package name of one app for the app list; all three fields are final.
 */
package applist;

import android.graphics.drawable.Drawable;

/** 一个可启动的应用 */
public class AppInfo {
    public final String appName;
    public final Drawable icon;
    public final String packageName;

    public AppInfo(String appName, Drawable icon, String packageName) {
        this.appName = appName;
        this.icon = icon;
        this.packageName = packageName;
    }
}
