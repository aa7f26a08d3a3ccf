/*
 * Handles taps on four rows of the settings list, chosen by the type given at construction. Two
 * rows open an inner settings page of SettingsActivity2, one opens the app's store page, and one
 * starts the login screen. A type outside 0 to 3 matches no case, so the tap does nothing.
 */
package settings;

import android.content.Intent;
import android.view.View;

import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity2;

import toast.ToastUtil;

/** 设置列表的行：0 会员活动，1 软件权限，2 好评，3 未登录时的头部（去登录） */
public final class SettingAccountClickListener implements View.OnClickListener {
    public final SettingsActivity2 activity;
    public final int type;

    public SettingAccountClickListener(SettingsActivity2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                activity.openSettingInner(8);
                break;
            case 1:
                activity.openSettingInner(1);
                break;
            case 2:
                ToastUtil.openMarket(activity);
                break;
            case 3:
                // The login activity is named by a string, so it is looked up only when the row is
                // tapped, and a wrong name fails at that moment rather than at build time.
                activity.startActivity(new Intent().setClassName(activity,
                        "com.zenrefen.tomatotimetracker.ui.idloginactivity.IDLoginActivity"));
                break;
        }
    }
}
