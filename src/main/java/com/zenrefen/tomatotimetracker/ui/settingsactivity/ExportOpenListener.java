/*
 * Opens the exported spreadsheet when the success dialog's positive button is pressed. The path
 * held by ExportSuccessRunnable is wrapped in a content URI through FileProvider, and read access
 * is granted to the receiving app. A viewer is started only if some activity resolves the intent;
 * otherwise a toast says no app can open the file.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import toast.ToastUtil;

import java.io.File;

public final class ExportOpenListener implements DialogInterface.OnClickListener {
    public final ExportSuccessRunnable runnable;

    public ExportOpenListener(ExportSuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final File file = new File(runnable.filePath);
        // The authority must match a FileProvider authority declared by the app, or getUriForFile
        // throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(runnable.task.outer.callback.fragment.getContext(), "com.zenrefen.tomatotimetracker.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "application/vnd.ms-excel");
        if (intent.resolveActivity(runnable.task.outer.callback.fragment.getContext().getPackageManager()) != null) {
            runnable.task.outer.callback.fragment.startActivity(intent);
        } else {
            ToastUtil.showMessage("没有找到程序能打开此文件!");
        }
    }
}
