/*
 * Preference click listener whose action is chosen by type. Type 7 opens the ID login screen and
 * returns true to mark the click handled; any other type returns false.
 */
package com.zenrefen.tomatotimetracker;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

/** 未登录时点账号：去登录 */
public final class LoginClickListener implements Preference.OnPreferenceClickListener {
    public final int type;
    public final Fragment fragment;

    public LoginClickListener(int type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (type) {
            case 7:
                // The activity is named by a string, so a rename of that class shows up only at
                // runtime, as an ActivityNotFoundException.
                fragment.startActivity(new Intent().setClassName(fragment.getContext(),
                        "com.zenrefen.tomatotimetracker.ui.idloginactivity.IDLoginActivity"));
                return true;
        }
        return false;
    }
}
