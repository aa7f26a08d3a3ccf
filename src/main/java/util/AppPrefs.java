package util;

import com.zenrefen.tomatotimetracker.AccountHelper;

import app.util.PreferenceStore;

/** The account screens' name for the prefs holder, with the logged-in account's id. */
public class AppPrefs extends PreferenceStore {
    public static long getUserId() {
        return AccountHelper.getUserId();
    }
}
