package com.zenrefen.tomatotimetracker;

import app.util.PreferenceStore;

/** 账号状态（设置页用到的部分） */
public class AccountHelper {
    public static boolean isLoggedIn() {
        return PreferenceStore.getUserId() != -1;
    }

    public static boolean isVip() {
        return isLoggedIn() && PreferenceStore.tomatoPrefs.getLong("subscribe_expire_time", -1) > System.currentTimeMillis();
    }
}
