package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import java.util.Comparator;

import model.AppUsageItem;

/**
 * Sorts the longest usage first. Long.compare avoids the overflow that subtracting the two values
 * could cause.
 */
public final class UsageTimeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        AppUsageItem data1 = (AppUsageItem) o1;
        AppUsageItem data2 = (AppUsageItem) o2;

        return Long.compare(data2.usageTime, data1.usageTime);
    }

}
