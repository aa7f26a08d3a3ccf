/*
 * Runs on the IntentService worker thread. It gathers the app database files and the top-level
 * entries of the private images folder, then hands them to BackupUtil to build the backup. On
 * success it records the time, sends a broadcast and registers the ZIP with the media scanner; any
 * exception is logged and shown as a toast instead.
 */
package com.zenrefen.tomatotimetracker;

import android.app.IntentService;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.util.Log;

import app.util.BackupUtil;
import app.util.PreferenceStore;

import toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupService extends IntentService {

    public BackupService() {
        super("BackupService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // 得到要备份的文件
        List<File> fileList = new ArrayList<File>();
        // 数据库文件及其 shm、wal 文件
        String db = App.appContext.getDatabasePath("timetracker") + ".db";
        // The -shm and -wal companions go with the main file so a write-ahead-log database is
        // copied whole; all three are listed whether or not they exist on disk.
        String db_shm = App.appContext.getDatabasePath("timetracker") + ".db-shm";
        String db_wal = App.appContext.getDatabasePath("timetracker") + ".db-wal";
        fileList.add(new File(db));
        fileList.add(new File(db_shm));
        fileList.add(new File(db_wal));
        // 获取图片文件
        String dirPath = getFilesDir().getAbsolutePath() + "/images/";
        File imagesDir = new File(dirPath);
        // listFiles gives null when the folder is missing, and then only the database files are
        // backed up.
        File[] imagesFiles = imagesDir.listFiles();
        if (imagesFiles!=null && imagesFiles.length>0) {
            for (File file : imagesFiles) {
                fileList.add(file);
            }
        }

        try {
            BackupUtil.backupFiles(fileList);
            // Written only after backupFiles returns without throwing, so a failed backup keeps
            // the previous time.
            PreferenceStore.tomatoPrefs.edit().putLong("backup_time", System.currentTimeMillis()).apply();

            // 发广播，通知备份成功
            sendBroadcast(new Intent("com.zenrefen.backup.successful"));
            // 将生成的ZIP文件添加到系统的media数据库
            MediaScannerConnection.scanFile(this, new String[]{BackupUtil.backupFilePath}, new String[]{"application/zip"}, null);

        } catch(Exception e) {
            // The success broadcast is skipped here unless the exception came from the media scan
            // that follows it.
            e.printStackTrace();
            Log.e("TAG", "wrong:"+e.toString());
            ToastUtil.showMessage("备份失败：" + e.getMessage());
        }
    }

}
