package com.zenrefen.tomatotimetracker;

import android.text.TextUtils;

import com.zenrefen.tomatotimetracker.ui.User;

import app.util.PreferenceStore;

/**
 * The logged-in account, kept in the prefs file "tomato": user_id, token, nick_name, user_avator,
 * phone_number, password, subscribe_expire_time (VIP expiry in ms, -1 = none).
 */
public final class AccountHelper {

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /** VIP while the subscription has not expired. */
    public static boolean isVip() {
        return PreferenceStore.preferences.getLong("subscribe_expire_time", -1) > System.currentTimeMillis();
    }

    /** The last account id that logged in, -1 when none. */
    public static long getUserId() {
        return PreferenceStore.preferences.getLong("user_id", -1);
    }

    public static String getToken() {
        return PreferenceStore.preferences.getString("token", "");
    }

    public static void saveUser(User user) {
        PreferenceStore.preferences.edit()
                .putLong("user_id", user.id)
                .putString("token", user.token)
                .putString("nick_name", user.nickName)
                .putString("user_avator", user.avatar)
                .putString("phone_number", user.phoneNumber)
                .putString("password", user.password)
                .putLong("subscribe_expire_time", user.subscribeExpireTime)
                .apply();
    }

    /** Forgets the account but keeps user_id, which the ID login screen fills in. */
    public static void logout() {
        PreferenceStore.preferences.edit()
                .remove("token")
                .remove("nick_name")
                .remove("user_avator")
                .remove("phone_number")
                .remove("password")
                .remove("subscribe_expire_time")
                .apply();
    }
}
