package common;

import android.content.Context;

import util.DisplayUtil;

/** The VIP screen's helper name, on the shared one. */
public final class DensityUtils {
    public static int dp(Context context, float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }
}
