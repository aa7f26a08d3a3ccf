/*
 * Runs on the UI thread when the chosen range has no records. It dismisses the progress dialog and
 * shows a notice asking for another range; both buttons only close the notice. The export overlay
 * stays open, so the range can be changed and the export retried.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import androidx.appcompat.app.AlertDialog;

public final class NoDataRunnable implements Runnable {
    public final ExportTask task;

    public NoDataRunnable(ExportTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(task.outer.callback.fragment.getContext());
        builder.setTitle("没有数据");
        builder.setMessage("您选中的日期范围中没有查到数据，请重新选择日期！");
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
