package settings;

import android.content.Intent;
import android.view.View;

import com.zenrefen.tomatotimetracker.BackupService;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity2;

import toast.ToastUtil;

/** 长按本地备份：立即备份 */
public final class BackupLongClickListener implements View.OnLongClickListener {
    public final SettingsActivity2 activity;

    public BackupLongClickListener(SettingsActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.startService(new Intent(activity, BackupService.class));
        ToastUtil.show("正在执行备份");
        return true;
    }
}
