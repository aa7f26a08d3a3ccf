/*
 * Settings page for local backups. It offers a row that starts BackupService at once, an
 * auto-backup switch kept in shared preferences, and a list of backup files to restore from.
 * Backups run in the service. The fragment learns of success through a broadcast that its receiver
 * hears only between onStart and onStop; it then shows a toast and redraws the status line from
 * the saved backup time. Restores go through BackupUtil.importBackup, either from a listed file
 * path or from a zip picked in the system chooser and returned in onActivityResult.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.BackupService;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.BackupRecyclerView;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingItemInnerLayout;

import java.io.File;

import app.util.BackupUtil;
import app.util.PreferenceStore;
import time.DateUtil;
import toast.ToastUtil;

/**
 * 本地备份：立即备份、自动备份开关、从备份文件还原。
 */
public class LocalBackupFragment extends Fragment {
    /**
     * Set in onCreateView; refreshStatus writes into it, so it must not run before the view is
     * created.
     */
    public TextView statusText;
    public SettingItemInnerLayout autoBackupItem;
    public BackupRecyclerView backupFilesView;

    /**
     * Any broadcast with the success action counts; the receiver doesn't read the intent's extras.
     */
    public final BroadcastReceiver backupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.showMessage("备份成功");
            refreshStatus();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_backup, container, false);
        statusText = view.findViewById(R.id.text_backup_status);

        view.findViewById(R.id.view_item_backup_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupNow();
                // The toast only says that the backup has started; the result arrives later
                // through backupReceiver.
                ToastUtil.show("正在执行备份");
            }
        });

        autoBackupItem = view.findViewById(R.id.view_item_auto_backup);
        autoBackupItem.setCheck(PreferenceStore.isAutoBackupEnabled());
        autoBackupItem.setOnCheckChangeListener(new SettingItemInnerLayout.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                // The preference is written before any dialog, so it already reads enabled while
                // the overwrite question is open.
                setAutoBackup(checked);
                if (!checked) return;
                // Turning the switch on when a backup file already exists asks before overwriting
                // it, and cancel reverts both the preference and the switch; with no file, the
                // backup starts at once.
                if (new File(BackupUtil.backupPath).exists()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("检测到之前的备份文件")
                            .setMessage("文件地址：内部存储/Documents/时间记录软件的备份数据.zip，是否覆盖？")
                            .setPositiveButton("覆盖", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    backupNow();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setAutoBackup(false);
                                    autoBackupItem.setCheck(false);
                                }
                            })
                            .show();
                } else {
                    backupNow();
                }
            }
        });

        backupFilesView = new BackupRecyclerView(getContext());
        backupFilesView.setSelectListener(new BackupRecyclerView.BackupFileSelectListener() {
            @Override
            public void onSelected(String path) {
                // This label is a special entry in the list, not a path: it opens the system
                // chooser for a zip, whose answer comes back in onActivityResult with request code
                // 1.
                if (path.equals("去文件管理器")) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/zip").addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 1);
                } else {
                    // Every other entry is a local file path, turned into a file Uri for the
                    // import.
                    BackupUtil.importBackup(getActivity(), Uri.fromFile(new File(path)));
                }
            }
        });
        ((FrameLayout) view.findViewById(R.id.layout_backup_files)).addView(backupFilesView);
        refreshStatus();
        return view;
    }

    public void backupNow() {
        getContext().startService(new Intent(getContext(), BackupService.class));
    }

    public void setAutoBackup(boolean enabled) {
        // Writes the key auto_backup in the default preferences; the switch's starting state came
        // from PreferenceStore.isAutoBackupEnabled.
        PreferenceStore.defaultPrefs.edit().putBoolean("auto_backup", enabled).apply();
    }

    public void refreshStatus() {
        // -1 means no backup time has been recorded.
        long backupTime = PreferenceStore.tomatoPrefs.getLong("backup_time", -1L);
        // Shows the not-backed-up text when no time was saved or when the backup file is gone,
        // even if a time is still saved.
        statusText.setText(backupTime == -1L || !new File(BackupUtil.backupPath).exists()
                ? "未备份" : "上次备份时间：" + DateUtil.formatDateTime(backupTime));
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.zenrefen.backup.successful");
        // From API 33 the receiver is registered as not exported, so only this app and the system
        // can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(backupReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(backupReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the receiver never stays registered after
        // the fragment stops.
        getContext().unregisterReceiver(backupReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for request 1 imports anything; a cancelled chooser returns
        // without data and is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            BackupUtil.importBackup(getActivity(), data.getData());
        }
    }
}
