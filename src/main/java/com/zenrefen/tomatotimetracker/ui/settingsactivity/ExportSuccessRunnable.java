/*
 * Runs on the UI thread after a successful export. It shows a success toast, removes the export
 * overlay and dismisses the progress dialog. It then shows a dialog with the file path whose
 * positive button opens the file through ExportOpenListener and whose negative button just closes
 * it.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import androidx.appcompat.app.AlertDialog;

import toast.ToastUtil;

public final class ExportSuccessRunnable implements Runnable {
    public final ExportTask task;
    public final String filePath;

    public ExportSuccessRunnable(ExportTask task, String filePath) {
        this.task = task;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        ToastUtil.showMessage("导出Excel成功");
        task.outer.callback.fragment.windowManager.removeView(task.outer.callback.fragment.exportOverlay);
        task.dialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(task.outer.callback.fragment.getContext());
        builder.setTitle("导出Excel成功");
        builder.setMessage("文件位置:" + filePath + "\n是否现在要打开看看呢？");
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton("打开", new ExportOpenListener(ExportSuccessRunnable.this));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }
}
