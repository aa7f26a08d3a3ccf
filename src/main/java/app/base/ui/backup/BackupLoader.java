/*
 * Queries the backup files on the thread that runs it and hands the result to the view's UI thread
 * through post.
 */
package app.base.ui.backup;

import com.zenrefen.tomatotimetracker.ui.settingsactivity.BackupRecyclerView;

import java.util.List;

/** 在后台查找备份文件，找到后换掉进度行，保留最后的"去文件管理器"行。 */
public class BackupLoader implements Runnable {
    public final BackupRecyclerView view;
    public final BackupRecyclerView.FileListAdapter adapter;

    public BackupLoader(BackupRecyclerView view, BackupRecyclerView.FileListAdapter adapter) {
        this.view = view;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        final List<BackupFileItem> files = view.queryBackupFiles();
        view.post(new Runnable() {
            @Override
            public void run() {
                // Index 0 holds the progress row, and the found files take its place, ahead of the
                // row kept at the end.
                adapter.files.remove(0);
                adapter.files.addAll(0, files);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
