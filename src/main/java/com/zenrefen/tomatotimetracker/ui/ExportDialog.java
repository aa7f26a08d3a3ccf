/*
 * Asks for confirmation before an Excel export. show() builds the dialog, displays it and returns
 * it; only the positive button runs the callback, and cancel just closes it.
 */
package com.zenrefen.tomatotimetracker.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** 导出Excel前的说明，点"导出"后执行 callback */
public class ExportDialog {
    public final Context context;
    public final Runnable callback;

    public ExportDialog(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(context)
                .setTitle("导出Excel")
                .setMessage("把选中日期范围内记录的时间导出为Excel文件（记录的时间.xls），保存在：内部存储/Documents。")
                .setPositiveButton("导出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs from the button click on the main thread; the dialog closes by
                        // itself after the click.
                        callback.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
