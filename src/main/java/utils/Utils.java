package utils;

import time.DateUtil;
import toast.ToastUtil;

/** The VIP screen's helper names, on the shared helpers. */
public final class Utils {
    public static void showToast(String message) {
        ToastUtil.show(message);
    }

    public static long dayStart(long time) {
        return DateUtil.startOfDay(time);
    }

    public static String formatDate(long time) {
        return DateUtil.formatDate(time);
    }
}
