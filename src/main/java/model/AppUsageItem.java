package model;

import android.graphics.drawable.Drawable;

/**
 * One row of the day's app usage.
 */
public class AppUsageItem {
    public final String label;
    public final long usageTime;
    public final Drawable icon;

    public AppUsageItem(String label, long usageTime, Drawable icon) {
        this.label = label;
        this.usageTime = usageTime;
        this.icon = icon;
    }
}
