/*
 * Runs the app's main screen: it hosts the bottom-navigation tabs and starts plans in
 * WindowTimeActivity, whether a plan comes from an NFC tag, a launcher shortcut or a snackbar
 * action. onCreate sets up the toolbar and NavController, then runs a series of one-off checks:
 * version check, first-run backup restore, auto-backup, rating prompt, bug report and a
 * notification notice, each guarded by preference flags. NFC and shortcut lookups query the
 * database on a worker thread and post the found plan back to the UI thread, where openPlan
 * decides what to do with it. The snackbar methods share handler and hideSnackbarRunnable, and
 * handler exists only once onCreate has run.
 */
package com.zenrefen.tomatotimetracker;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;

import androidx.core.app.ActivityCompat;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.base.PermissionActivity;
import app.database.plan.NfcTag;
import app.database.plan.PlanDao;
import app.ui.listener.UpgradeCallback;
import app.update.UpdateUtil;
import app.util.BackupUtil;
import app.util.PreferenceStore;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowTimeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import toast.ToastUtil;

public class MainActivity extends PermissionActivity {

    /**
     * Looked up again on every showSnackbar call; clearSnackbar uses the last value assigned
     * there.
     */
    public FrameLayout snackbarContainer;
    /**
     * Main-thread handler created in onCreate; it posts the delayed snackbar hide.
     */
    public Handler handler;
    /**
     * The hide currently pending, replaced on each showSnackbar call so that showSnackbar and
     * clearSnackbar can cancel it.
     */
    public Runnable hideSnackbarRunnable;
    public AnchorLayout anchorLayout;
    /**
     * Assigned in onCreate from the view-tree search; getNavController hands it to callbacks such
     * as the snackbar action and restore navigation.
     */
    public NavController navController;
    /**
     * Copied from PreferenceStore at the end of first-run handling, so on the very first launch it
     * holds the time stored moments earlier.
     */
    public static long firstStartTime;
    /** Switches from the server; read by the VIP screen. */
    public static OnlineConfig onlineConfig;
    public Toolbar toolbar;

    /**
     * Builds an indefinite Snackbar but never calls show(); instead its view is placed straight
     * into snackbar_container, and this class removes it after 2000 ms. An action button appears
     * only when both actionText is non-empty and actionListener is non-null.
     */
    public void showSnackbar(String msg, String actionText, View.OnClickListener actionListener) {
        snackbarContainer = findViewById(R.id.snackbar_container);
        Snackbar snackbar = Snackbar.make(snackbarContainer, msg, Snackbar.LENGTH_INDEFINITE);

        // These casts rely on the Material snackbar layout, whose first child is the
        // SnackbarContentLayout that holds the action button.
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        SnackbarContentLayout contentLayout = (SnackbarContentLayout) snackbarLayout.getChildAt(0);
        TextView actionView = contentLayout.getActionView();

        View.OnClickListener wrappedActionListener = null;
        if (!TextUtils.isEmpty(actionText) && actionListener != null) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(actionText);
            // Dismissing after the caller's listener runs makes one tap both act and close the
            // bar.
            wrappedActionListener = v -> { actionListener.onClick(v); snackbar.dismiss(); };
        } else {
            actionView.setVisibility(View.GONE);
        }
        // With no action this sets a null listener, so a reused action view keeps no earlier click
        // handler.
        actionView.setOnClickListener(wrappedActionListener);

        View snackbarView = snackbar.getView();
        // Clearing first keeps at most one snackbar in the container at a time.
        snackbarContainer.removeAllViews();
        snackbarContainer.addView(snackbarView);

        // An earlier snackbar's pending hide would remove this one early.
        handler.removeCallbacks(hideSnackbarRunnable);
        // 延迟一段时间后隐藏
        hideSnackbarRunnable = new Runnable() {
            @Override
            public void run() {
                snackbarContainer.removeAllViews();
            }
        };
        // The bar stays for 2000 ms unless a newer showSnackbar or clearSnackbar cancels this
        // runnable first.
        handler.postDelayed(hideSnackbarRunnable, 2000);
    }

    @Override
    public void onResume() {
        // A stored running id other than -1 means a timer is still active, so the timer screen is
        // reopened with the plan saved under latest_run_plan (-1 if none).
        if (PreferenceStore.getRunningCpid() != -1) {
            Intent intent = new Intent(this, WindowTimeActivity.class);

            intent.putExtra("pid", PreferenceStore.prefs.getInt("latest_run_plan", -1));
            startActivity(intent);
        }


        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        super.onResume();
    }

    /**
     * A null plan means the lookup found nothing, so the user gets a toast saying the plan was
     * deleted. An archived plan is not opened: a toast and a snackbar explain why, and the
     * snackbar's action goes to the archive tab. Any other plan opens in WindowTimeActivity with
     * its pid.
     */
    public final void openPlan(Plan plan) {
        if (plan == null) {
            ToastUtil.show("计划已被删除，执行失败");
            return;
        }
        if (plan.isArchive) {
            ToastUtil.show(getString(R.string.archived_need_restore_nfc));
            showSnackbar(plan.getName() + getString(R.string.archived_question_restore),
                    getString(R.string.read),
                    view -> getNavController().navigate(R.id.action_navigation_plan_to_navigation_archive));
        } else {
            Intent intent = new Intent(this, WindowTimeActivity.class);
            intent.putExtra("pid", plan.getPid());
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Once the device clock passes this fixed instant, the update-required screen is started
        // and this activity finishes.
        if (System.currentTimeMillis() > 1612381229000L) {
            startActivity(new Intent(this, OlderVersionNeedUpdateActivity.class));
            finish();
        }

        Intent intent = getIntent();
        // A non-null EXTRA_TAG means the activity was launched by scanning an NFC tag.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            handleNfcIntent(intent);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        handler = new Handler();
        anchorLayout = findViewById(R.id.anchor_layout);

        // The three tabs below are top-level destinations, so the action bar shows no up arrow on
        // any of them.
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        int[] topLevelIds = {R.id.navigation_plan, R.id.navigation_time_line, R.id.navigation_notifications};
        Set<Integer> topLevelDestinations = new HashSet<>();
        for (int menuId : topLevelIds) {
            topLevelDestinations.add(menuId);
        }
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations).build();

        // Walk up from the host view until a view carries a NavController tag
        View currentView = ActivityCompat.requireViewById(this, R.id.nav_host_fragment);
        NavController foundController = null;
        while (currentView != null) {
            Object viewTag = currentView.getTag(androidx.navigation.R.id.nav_controller_view_tag);
            if (viewTag instanceof WeakReference) {
                foundController = (NavController) ((WeakReference) viewTag).get();
            } else if (viewTag instanceof NavController) {
                foundController = (NavController) viewTag;
            } else {
                foundController = null;
            }
            if (foundController != null) {
                break;
            }
            ViewParent parent = currentView.getParent();
            currentView = parent instanceof View ? (View) parent : null;
        }
        if (foundController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on " + R.id.nav_host_fragment);
        }
        navController = foundController;
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

        NavigationUI.setupWithNavController(navView, navController);

        // The version check runs only on API 21 and above; UpgradeCallback handles the reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 获取版本信息
            UpdateUtil.versionService().checkVersion().enqueue(new UpgradeCallback(this));
        }

        boolean isExist = false;
        long firstStartTime = PreferenceStore.getFirstStartTime();
        // -1 marks the first launch: the current time is stored as the first start time, and a
        // backup file already on disk leads to a dialog offering to restore it.
        if (firstStartTime == -1) {
            PreferenceStore.prefs.edit().putLong("first_start_app_time", System.currentTimeMillis()).apply();

            File backupFile = new File(BackupUtil.backupFilePath);
            isExist = backupFile.exists();
            if (isExist) {
                new AlertDialog.Builder(this)
                        .setTitle("是否还原")
                        .setMessage("检测到之前的数据备份，是否还原？")
                        .setPositiveButton("还原", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restoring reads the backup file from external storage, so write
                                // permission is requested first.
                                requestPermission(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        new PermissionCallback() {
                                            @Override
                                            public void onGranted() {
                                                BackupUtil.restore(MainActivity.this, BackupUtil.backupFilePath);
                                                // The plan tab is opened 1000 ms after restore
                                                // starts, and the restored flag is set at once,
                                                // without waiting for that delay.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        getNavController().navigate(R.id.navigation_plan);
                                                    }
                                                }, 1000);
                                                PreferenceStore.setRestored(true);
                                            }

                                            @Override
                                            public void onDenied() {
                                                // On refusal, the snackbar offers a shortcut to the
                                                // settings screen, where the backup can be imported
                                                // by hand.
                                                showSnackbar("操作失败，您可以去设置里面手动导入",
                                                        "去那儿", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                                                            }
                                                        });
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }
        MainActivity.firstStartTime = PreferenceStore.getFirstStartTime();

        if (PreferenceStore.isAutoBackupEnabled()) {
            long lastBackupTime = PreferenceStore.prefs.getLong("backup_time", -1L);
            // 12 * 60 * 60 * 1000 = 43,200,000 ms, which is 12 hours. Without a stored backup
            // time, the -1 default makes the difference larger than that, so the first check
            // starts a backup.
            if (System.currentTimeMillis() - lastBackupTime > 12 * 60 * 60 * 1000) {
                startService(new Intent(this, BackupService.class));
            }
        }

        boolean goodReputation = PreferenceStore.prefs.getBoolean("good_reputation", false);
        // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which is three days and fits in an int. The
        // flag is saved before the dialog appears, so the rating request is shown at most once,
        // whatever the answer.
        if (!goodReputation && System.currentTimeMillis() - PreferenceStore.getFirstStartTime() > 3 * 24 * 60 * 60 * 1000) {
            PreferenceStore.prefs.edit().putBoolean("good_reputation", true).apply();
            new AlertDialog.Builder(this)
                    .setTitle("好评")
                    .setMessage("应用使用得还满意吗？您愿意给我们一个好评吗")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtil.openMarket(MainActivity.this);
                        }
                    })
                    .setNegativeButton("下次吧", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }

        // Handles a launcher shortcut that started the activity; onNewIntent does the same for
        // shortcuts that arrive later.
        handleShortcut(getIntent());

        // 读取bug记录文件
        String bugFilePath = PreferenceStore.prefs.getString("have_bug", null);

        // have_bug holds the path of a recorded bug file. The whole file is read line by line with
        // a newline after each line, and a dialog appears only when the text is non-empty.
        if (!TextUtils.isEmpty(bugFilePath)) {
            File bugFile = new File(bugFilePath);
            BufferedReader reader = null;
            StringBuffer sb = new StringBuffer();
            try {
                reader = new BufferedReader(new FileReader(bugFile));
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    sb.append(tempString + '\n');
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            String bugInfo = sb.toString();
            //弹框提示，是否上报BUG
            if (!TextUtils.isEmpty(bugInfo)) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("检测到有发生BUG!")
                        .setMessage("您可以报告给开发者\n" + bugInfo)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("复制bug信息", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                // Puts the full bug text on the clipboard as plain text.
                                clipboard.setPrimaryClip(ClipData.newPlainText("BUGINFO", bugInfo));
                                ToastUtil.show("已复制");
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the path on dismiss shows each recorded bug only once.
                                // If the file could not be read, no dialog appears and the path
                                // remains set.
                                PreferenceStore.prefs.edit().putString("have_bug", null).apply();
                            }
                        })
                        .show();
            }

        }

        boolean timingNotification = PreferenceStore.notificationPrefs.getBoolean(
                "timing_notification", false);
        boolean closeNotificationOnce = PreferenceStore.prefs.getBoolean(
                "close_notification_once", false);
        // Runs once: timing notifications are switched off, close_notification_once is set so this
        // never repeats, and a dialog tells the user how to turn them back on.
        if (timingNotification && !closeNotificationOnce) {
            PreferenceStore.notificationPrefs.edit().putBoolean(
                    "timing_notification", false).apply();
            PreferenceStore.prefs.edit().putBoolean(
                    "close_notification_once", true).apply();
            new AlertDialog.Builder(this)
                    .setTitle("通知")
                    .setMessage("通知栏显示已关闭，我们对通知栏显示停滞增加了一些使用说明，您如果需要可以手动去设置页面打开")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Static form of openPlan, called from the anonymous Runnables in the NFC and shortcut
     * handlers.
     */
    public static void openPlan(MainActivity that, Plan plan) {
        that.openPlan(plan);
    }

    /**
     * Handles only NDEF_DISCOVERED intents, and reads only the first record of the first message.
     * The text is matched against stored NFC tags off the main thread, and the plan is opened back
     * on the UI thread. An unmatched tag does nothing.
     */
    public final void handleNfcIntent(Intent intent) {
        String action = intent.getAction();
        // Foreground dispatch without filters delivers the tag as ACTION_TAG_DISCOVERED.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) action = NfcAdapter.ACTION_NDEF_DISCOVERED;
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            NdefMessage msgs[] = null;

            //拿到原始NDEF消息
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            if (rawMsgs != null) {
                // Each array element is cast to NdefMessage; a null extra leaves msgs null and
                // nothing further happens.
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            }


            //获取并解析NDEF
            if (msgs != null) {
                try {
                    NdefMessage ndef = msgs[0];
                    // Only the first record of the first message is read, and readText decodes it
                    // as an NFC Forum Text record.
                    final String text = readText(ndef.getRecords()[0]);


                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The database lookups run on this worker thread, not the UI thread.
                            // The text is used as the NfcTag id, and the tag's pid then selects
                            // the plan.
                            NfcTag nfcTag = AppDatabase.getDatabase(MainActivity.this).getNfcDao()
                                    .findById(text);
                            if (nfcTag != null) {
                                // tag有放入计划

                                Plan plan = AppDatabase.getDatabase(MainActivity.this)
                                        .getPlanDao().findByPid(nfcTag.pid);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A tag whose plan no longer exists gives a null plan,
                                        // which openPlan reports instead of opening.
                                        openPlan(MainActivity.this, plan);
                                    }
                                });
                            }
                        }
                    }).start();

                } catch (Exception e) {

                }


            }


        }
    }

    /**
     * The text of an NFC Forum Text record: a status byte (bit 7 set for UTF-16, the low six bits
     * the length of the language code), the language code, then the text.
     */
    public static String readText(NdefRecord record) {
        byte[] payload = record.getPayload();
        // Example: a status byte of 0x02 has bit 7 clear, so UTF-8, and a language length of 2
        // (say "en"). The text then begins at offset 3 and runs for payload.length - 3 bytes.
        int langLength = payload[0] & 0x3f;
        return new String(payload, 1 + langLength, payload.length - 1 - langLength,
                (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
    }

    /**
     * The shortcutmsg extra carries a plan id as a decimal string. It is parsed and looked up with
     * findById on a worker thread, then passed to openPlan on the UI thread. A missing or empty
     * extra does nothing.
     */
    public final void handleShortcut(Intent intent) {
        String shortcutMsg = intent.getStringExtra("shortcutmsg");
        if (!TextUtils.isEmpty(shortcutMsg)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PlanDao planDao = AppDatabase.getDatabase(MainActivity.this).getPlanDao();
                    Plan plan = planDao.findById(Long.parseLong(shortcutMsg));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openPlan(MainActivity.this, plan);
                        }
                    });
                }
            }).start();

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleShortcut(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            handleNfcIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home/up button acts the same as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels the pending hide and removes the snackbar at once. snackbarContainer is assigned
     * only inside showSnackbar, so this relies on a snackbar having been shown first.
     */
    public void clearSnackbar() {
        handler.removeCallbacks(hideSnackbarRunnable);
        snackbarContainer.removeAllViews();
    }

    /**
     * Returns whatever view anchorLayout reports as its anchor.
     */
    public View getAnchorView() {
        return anchorLayout.getAnchor();
    }

    public NavController getNavController() {
        return navController;
    }
}
