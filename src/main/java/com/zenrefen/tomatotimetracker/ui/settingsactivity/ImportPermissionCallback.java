/*
 * After storage permission is granted, shows an import dialog listing backup files in a
 * BackupRecyclerView, whose selections go to ImportFileChoiceListener. The dialog is stored in
 * fragment.dialog so that listener can dismiss it after a choice. A denial does nothing.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import androidx.appcompat.app.AlertDialog;

import app.base.PermissionActivity;

public final class ImportPermissionCallback implements PermissionActivity.PermissionCallback {
    public final SettingsActivity.SettingsFragment fragment;
    public final SettingsActivity activity;

    public ImportPermissionCallback(SettingsActivity.SettingsFragment fragment, SettingsActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        BackupRecyclerView view = new BackupRecyclerView(fragment.getContext());
        view.setSelectListener(new ImportFileChoiceListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setTitle("导入数据");
        builder.setView(view);

        fragment.dialog = builder.show();
    }

    @Override
    public void onDenied() {
    }
}
