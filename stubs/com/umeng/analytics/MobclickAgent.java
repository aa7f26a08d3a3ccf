// Stands in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which is not served: events go to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }
}
