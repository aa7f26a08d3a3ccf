/*
 * Runnable whose work is chosen by type, with target cast to what that type expects. Type 2 asks
 * the settings activity for write access to storage, handing it an ExportPermissionCallback built
 * around the fragment; other types do nothing.
 */
package com.zenrefen.tomatotimetracker;

import android.Manifest;

import com.zenrefen.tomatotimetracker.ui.settingsactivity.ExportPermissionCallback;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity;

/** 对话框确认后要做的事，按 type 区分 */
public final class SubscribeCallback implements Runnable {
    public final int type;
    /**
     * For type 2 this must be a SettingsActivity.SettingsFragment attached to a SettingsActivity,
     * or run throws ClassCastException.
     */
    public final Object target;

    public SubscribeCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 2:
                // 导出Excel：有存储权限后打开日期范围选择
                SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) target;
                ((SettingsActivity) fragment.getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new ExportPermissionCallback(fragment));
                break;
        }
    }
}
