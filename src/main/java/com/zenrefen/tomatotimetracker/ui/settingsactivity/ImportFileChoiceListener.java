/*
 * Handles a choice in the import list. The entry with the file-manager label opens the system
 * picker for zip files with request code 1; SettingsFragment.onActivityResult imports the file
 * picked there. Any other entry is taken as a file path and imported at once.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDialog;

import app.util.BackupUtil;

import java.io.File;

public final class ImportFileChoiceListener implements BackupRecyclerView.BackupFileSelectListener {
    public final ImportPermissionCallback parent;

    public ImportFileChoiceListener(ImportPermissionCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSelected(String filename) {
        // The comparison is exact, so only an entry whose text equals this label opens the picker.
        if (filename.equals("去文件管理器")) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/zip").addCategory(Intent.CATEGORY_OPENABLE);
            parent.fragment.startActivityForResult(intent, 1);
        } else {
            BackupUtil.importBackup(parent.activity, Uri.fromFile(new File(filename)));
        }
        // The import dialog is closed after either branch; the null check covers a list shown
        // without a stored dialog.
        AppCompatDialog dialog = parent.fragment.dialog;
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
