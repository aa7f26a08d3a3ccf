/*
 * Orders usage items by usageTime, longest first; Long.compare avoids subtraction overflow.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import java.util.Comparator;

import model.AppUsageItem;

public final class UsageTimeComparator implements Comparator<AppUsageItem> {

    @Override
    public int compare(AppUsageItem o1, AppUsageItem o2) {
        return Long.compare(o2.usageTime, o1.usageTime);
    }

}
