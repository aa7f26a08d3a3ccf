/*
 * Sends a tap on one of four settings rows, picked by type, either to the separate
 * SettingsActivity or to an inner page of SettingsActivity2 by its page number. Types outside 0 to
 * 3 do nothing.
 */
package settings;

import android.content.Intent;
import android.view.View;

import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity2;

/** 设置列表的行：0 导出Excel，1 本地备份，2 计划执行期间（默认），3 插件 */
public final class SettingClickListener implements View.OnClickListener {
    public final SettingsActivity2 activity;
    public final int type;

    public SettingClickListener(SettingsActivity2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                // 导出在设置页的"导出Excel"里
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case 1:
                // Each row passes a fixed page number, so changing a number here sends the row to
                // a different inner page.
                activity.openSettingInner(0);
                break;
            case 2:
                activity.openSettingInner(3);
                break;
            case 3:
                activity.openSettingInner(6);
                break;
        }
    }
}
