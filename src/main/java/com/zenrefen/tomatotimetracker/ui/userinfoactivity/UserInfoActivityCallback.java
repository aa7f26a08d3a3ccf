package com.zenrefen.tomatotimetracker.ui.userinfoactivity;

import base.PromptDialog;

/**
 * Holds the activity and its PromptDialog for the dialog's listener callbacks.
 */
public final class UserInfoActivityCallback implements PromptDialog.Listener {
    public final UserInfoActivity activity;
    public final PromptDialog callback;

    public UserInfoActivityCallback(UserInfoActivity activity, PromptDialog callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
