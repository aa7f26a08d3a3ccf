/*
 * Handles a preference click by its type code: type 10 opens the user info screen and consumes the
 * click, and any other code returns false so the click stays unhandled.
 */
package action;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

/** 已登录时点账号：打开个人信息 */
public final class ActionClickListener implements Preference.OnPreferenceClickListener {
    public final int type;
    public final Fragment fragment;

    public ActionClickListener(int type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (type) {
            case 10:
                // The activity is named by a string, so a renamed or moved class fails only at run
                // time.
                fragment.startActivity(new Intent().setClassName(fragment.getContext(),
                        "com.zenrefen.tomatotimetracker.ui.userinfoactivity.UserInfoActivity"));
                return true;
        }
        return false;
    }
}
