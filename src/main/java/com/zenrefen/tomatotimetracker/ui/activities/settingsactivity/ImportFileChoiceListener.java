package com.zenrefen.tomatotimetracker.ui.activities.settingsactivity;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDialog;

import helper.AppPaths;

import java.io.File;

public final class ImportFileChoiceListener implements BackupRecyclerView.OnChoiceFileListener {
    public final ImportPermissionCallback parent;

    public ImportFileChoiceListener(ImportPermissionCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onChoiceFile(String filename) {
        if (filename.equals("去文件管理器")) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/zip").addCategory(Intent.CATEGORY_OPENABLE);
            parent.fragment.startActivityForResult(intent, 1);
        } else {
            AppPaths.importBackup(parent.activity, Uri.fromFile(new File(filename)));
        }
        AppCompatDialog dialog = parent.fragment.dialog;
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
