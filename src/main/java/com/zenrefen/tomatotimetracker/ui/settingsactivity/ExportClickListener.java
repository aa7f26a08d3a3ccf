/*
 * Starts an export when the dialog's OK view is tapped. It makes sure the export folder exists and
 * shows a progress dialog. It then runs ExportTask on a new background thread, passing the dialog
 * so the task's result runnables can dismiss it.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.R;

import app.util.BackupUtil;

import java.io.File;

public final class ExportClickListener implements View.OnClickListener {
    public final ExportPermissionCallback callback;

    public ExportClickListener(ExportPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {

        File exportFolder = new File(BackupUtil.exportDir);
        // The folder is created before the task starts because ExportTask builds its output path
        // inside it.
        if (!exportFolder.exists()) {
            exportFolder.mkdirs();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(callback.fragment.getContext());
        builder.setView(R.layout.dialog_progress);
        AlertDialog alertDialog = builder.show();


        new Thread(new ExportTask(this, exportFolder, alertDialog)).start();
    }
}
