package common;

import time.DateUtil;
import toast.ToastUtil;

/** The account screen's helper names, on the shared helpers. */
public final class CommonUtils {
    public static void showToast(String message) {
        ToastUtil.show(message);
    }

    public static String formatDate(long time) {
        return DateUtil.formatDate(time);
    }
}
