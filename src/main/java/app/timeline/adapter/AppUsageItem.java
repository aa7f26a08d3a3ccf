/*
 * Mutable record of one app's package name, display label, used time in milliseconds and icon, as
 * AppUsageAdapter shows them.
 */
package app.timeline.adapter;

import android.graphics.drawable.Drawable;

//记录时段内使用过的一个应用
public class AppUsageItem {
    public String packageName;
    public String label;
    public long usedTime;
    public Drawable icon;

    public AppUsageItem(String packageName, String label, long usedTime, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.usedTime = usedTime;
        this.icon = icon;
    }
}
