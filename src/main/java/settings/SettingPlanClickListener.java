/*
 * Routes taps on settings rows by type to inner pages 2 and 4 of SettingsActivity2.
 */
package settings;

import android.view.View;

import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity2;

/** 设置列表的行：0 考研计时小助手（行不显示），1 首页计划置顶排序，2 加入反馈群 */
public final class SettingPlanClickListener implements View.OnClickListener {
    public final SettingsActivity2 activity;
    public final int type;

    public SettingPlanClickListener(SettingsActivity2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // Type 0 has no case, so its row reacts to nothing even when it is shown, and any other
        // unlisted type is ignored as well.
        switch (type) {
            case 1:
                activity.openSettingInner(2);
                break;
            case 2:
                activity.openSettingInner(4);
                break;
        }
    }
}
