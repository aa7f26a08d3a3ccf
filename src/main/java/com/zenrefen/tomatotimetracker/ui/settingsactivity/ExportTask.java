/*
 * Background job started by ExportClickListener. It loads the completed plan details between the
 * fragment's startTime and endTime. If any exist, it creates a workbook with fixed column titles
 * in the export folder and writes the records into it. The outcome goes to the UI thread as
 * ExportSuccessRunnable with the file path, or as NoDataRunnable.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.database.AppDatabase;

import java.io.File;
import java.util.List;

import time.DateUtil;
import tools.ExcelUtil;

public final class ExportTask implements Runnable {
    public final ExportClickListener outer;
    public final File file;
    public final AlertDialog dialog;

    public ExportTask(ExportClickListener outer, File file, AlertDialog dialog) {
        this.outer = outer;
        this.file = file;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        List timeRecords = AppDatabase.getDatabase(outer.callback.fragment.getContext()).getRecordDao()
                .getCompletedPlanDetails(outer.callback.fragment.startTime, outer.callback.fragment.endTime);

        // A null list and an empty list both take the no-data branch.
        if (timeRecords != null && timeRecords.size() > 0) {
            // The file name is fixed, so every export targets the same path in the export folder.
            final String path = file.getAbsolutePath() + "/记录的时间.xls";

            String[] titles =
                    new String[]{"日期", "名称", "时辰", "开始时间", "结束时间", "期间记录的时间", "备注"};

            // The sheet title carries only the start date, not the end date.
            String title = "时间记录软件" + DateUtil.formatDate(outer.callback.fragment.startTime);

            // The workbook with its header row must exist before writeRecords adds rows to the
            // same path.
            ExcelUtil.createWorkbook(path, title, titles);

            ExcelUtil.writeRecords(
                    timeRecords,
                    path
            );

            // Results go through runOnUiThread because the runnables dismiss dialogs and change
            // views, which this background thread must not touch.
            outer.callback.fragment.getActivity().runOnUiThread(new ExportSuccessRunnable(this, path));
        } else {
            outer.callback.fragment.getActivity().runOnUiThread(new NoDataRunnable(this));
        }

    }
}
