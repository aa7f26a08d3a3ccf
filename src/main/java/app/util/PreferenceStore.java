package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's preference files. tomatoPrefs (also reached as preferences and prefs) is the file
 * "tomato" with the app's state; defaultPrefs (also config and notificationPrefs) holds the keys
 * of the settings screen. The global plan defaults read here are written by the settings pages:
 * play_ticking_hint, keep_screen_on, vibrate_hint, calendar_style.
 */
public class PreferenceStore {
    public static SharedPreferences tomatoPrefs;
    public static SharedPreferences preferences;
    public static SharedPreferences prefs;
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences config;
    public static SharedPreferences notificationPrefs;
    /** The plan the flip service starts, set by the timing screen. */
    public static int currentPid = -1;

    public static void init(Context context) {
        tomatoPrefs = preferences = prefs = context.getSharedPreferences("tomato", Context.MODE_PRIVATE);
        defaultPrefs = config = notificationPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static long getLockPhoneToTime() {
        return preferences.getLong("lock_phone_to_time", 0);
    }

    public static void saveLockEndTime(long time) {
        preferences.edit().putLong("lock_phone_to_time", time).apply();
    }

    /** The cpid of the running record, or -1 when nothing is timing. */
    public static long getRunningCpid() {
        return tomatoPrefs.getLong("plan_running_status", -1);
    }

    public static void saveRunningCpid(long cpid) {
        tomatoPrefs.edit().putLong("plan_running_status", cpid).apply();
    }

    public static long getFirstStartTime() {
        return tomatoPrefs.getLong("first_start_app_time", -1);
    }

    public static void setRestored(boolean restored) {
        tomatoPrefs.edit().putBoolean("isRestored", restored).apply();
    }

    public static boolean isAutoBackupEnabled() {
        return defaultPrefs.getBoolean("auto_backup", false);
    }

    public static boolean isTickingEnabled() {
        return defaultPrefs.getBoolean("play_ticking_hint", true);
    }

    public static boolean isKeepScreenOn() {
        return defaultPrefs.getBoolean("keep_screen_on", false);
    }

    public static boolean isHintEnabled() {
        return defaultPrefs.getBoolean("vibrate_hint", true);
    }

    public static boolean isVibrateEnabled() {
        return isHintEnabled();
    }

    public static boolean isMusicEnabled() {
        return isHintEnabled();
    }

    public static boolean isCalendarStyle() {
        return defaultPrefs.getBoolean("calendar_style", false);
    }

    public static int getUserPoints() {
        return tomatoPrefs.getInt("user_points", 0);
    }
}
