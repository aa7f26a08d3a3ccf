/*
 * Maps taps on three settings rows by type: two open inner pages 7 and 5 of SettingsActivity2, and
 * the logged-in header starts the user info screen. Any other type is ignored.
 */
package settings;

import android.content.Intent;
import android.view.View;

import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity2;

/** 设置列表的行：0 定时锁机（本地），1 关于我们，2 已登录时的头部（个人信息） */
public final class SettingGroupClickListener implements View.OnClickListener {
    public final SettingsActivity2 activity;
    public final int type;

    public SettingGroupClickListener(SettingsActivity2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                activity.openSettingInner(7);
                break;
            case 1:
                activity.openSettingInner(5);
                break;
            case 2:
                // The activity is started by its class name string, so the target is looked up
                // only at tap time.
                activity.startActivity(new Intent().setClassName(activity,
                        "com.zenrefen.tomatotimetracker.ui.userinfoactivity.UserInfoActivity"));
                break;
        }
    }
}
