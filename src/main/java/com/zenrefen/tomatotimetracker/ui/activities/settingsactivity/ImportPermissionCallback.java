package com.zenrefen.tomatotimetracker.ui.activities.settingsactivity;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.BaseActivity3;

public final class ImportPermissionCallback implements BaseActivity3.PermissionCallback {
    public final SettingsActivity.SettingsFragment fragment;
    public final SettingsActivity activity;

    public ImportPermissionCallback(SettingsActivity.SettingsFragment fragment, SettingsActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        BackupRecyclerView view = new BackupRecyclerView(fragment.getContext());
        view.setOnChoiceFileListener(new ImportFileChoiceListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.a.d = "导入数据";
        builder.h(view);

        fragment.dialog = builder.i();
    }

    @Override
    public void onDenied() {
    }
}
