package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

/**
 * Lengths of daily lock windows given in ms since midnight.
 */
public final class LockTimeUtil {
    public static final long DAY = 24 * 3600 * 1000L;

    /**
     * A window whose end is before its start runs past midnight, e.g. 22:00 to 06:00 is 8 hours.
     */
    public static long getLockDuration(long startTime, long endTime) {
        return endTime >= startTime ? endTime - startTime : endTime + DAY - startTime;
    }
}
