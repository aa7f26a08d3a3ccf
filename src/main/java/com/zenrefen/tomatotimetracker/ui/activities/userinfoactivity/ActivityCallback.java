/*
 * Implements AccountHelper.AccountCallback and holds a UserInfoActivity and an AccountHelper given
 * at construction. It declares no methods of its own.
 */
package com.zenrefen.tomatotimetracker.ui.activities.userinfoactivity;

import com.zenrefen.tomatotimetracker.AccountHelper;

public final class ActivityCallback implements AccountHelper.AccountCallback {

    private final UserInfoActivity activity;
    private final AccountHelper accountHelper;

    public ActivityCallback(UserInfoActivity activity, AccountHelper accountHelper) {
        this.activity = activity;
        this.accountHelper = accountHelper;
    }


}
