/*
 * Hosts the settings screen. onCreate pads the layout below the status bar, installs the toolbar
 * with an up arrow and places SettingsFragment in the container. The fragment renders the
 * preference XML and recomputes summaries and titles from stored preferences and account state on
 * creation and on each resume. It dispatches taps by preference key to dialogs, clipboard copies,
 * permission requests, services and other activities. It also holds the state the export and
 * import helper classes share through their fragment reference. The activity registers a
 * backup-success receiver in onStart and unregisters it in onStop.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.BackupService;
import com.zenrefen.tomatotimetracker.LoginClickListener;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.SubscribeCallback;
import com.zenrefen.tomatotimetracker.UninstallDeviceReceiver;
import com.zenrefen.tomatotimetracker.ui.ExportDialog;
import com.zenrefen.tomatotimetracker.ui.purchaseactivity.PurchaseActivity;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.FrameLayoutOfReceiveBackKeyEvent;

import action.ActionClickListener;
import app.base.PermissionActivity;
import app.base.PermissionActivity.PermissionCallback;
import app.util.BackupUtil;
import helper.AutoStartHelper;
import app.util.PreferenceStore;
import time.DateUtil;
import toast.ToastUtil;
import utils.WindowInsetsHelper;

import java.io.File;

import tools.SeekBarSummaryListener;

/**
 * Extends PermissionActivity so fragment code can call requestPermission with a callback that
 * receives onGranted or onDenied.
 */
public class SettingsActivity extends PermissionActivity {
    /** 读到会员状态的界面（侧滑栏）会看这个标记 */
    public static boolean vipFlag;

    public static class State {
        /** 休息提示的间隔改过后置 true，计时服务读到后重新计算 */
        public static boolean restTimeChanged;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowInsetsHelper insetsHelper = new WindowInsetsHelper(this);
        insetsHelper.padTopBar = true;
        insetsHelper.setContentLayout(R.layout.settings_activity);

        WindowInsetsHelper.InsetsConfig statusBarConfig = insetsHelper.build();

        final View mainLayout = findViewById(R.id.layout_main);

        // Top padding equals the status bar height only when the built config keeps padTopBar,
        // which is set true above; bottom padding is forced to 0.
        mainLayout.setPadding(mainLayout.getPaddingLeft(), statusBarConfig.padTopBar ? WindowInsetsHelper.getStatusBarHeight(SettingsActivity.this) : 0, mainLayout.getPaddingRight(), 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace leaves exactly one new SettingsFragment in the container, even if one was
        // restored from saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
    }

    /**
     * The key is the value of PreferenceStore.getFirstStartTime() followed by a fixed suffix, so
     * the flag is tied to that stored value. A missing flag reads as false, meaning the hint has
     * not been dismissed.
     */
    public static boolean isPurchaseHintDismissed(Context context) {
        String key = PreferenceStore.getFirstStartTime() + "QHINTxdonePKEY";
        return context.getSharedPreferences("tomato", MODE_PRIVATE).getBoolean(key, false);

    }

    /**
     * Writes true under the same key that isPurchaseHintDismissed reads, then sends a local
     * broadcast. Such a broadcast reaches only receivers registered with LocalBroadcastManager in
     * this process.
     */
    public static void markPurchaseHintDismissed(Context context) {
        String key = PreferenceStore.getFirstStartTime() + "QHINTxdonePKEY";
        context.getSharedPreferences("tomato", MODE_PRIVATE).edit().putBoolean(key, true).apply();

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.zenrefen.tomatotimetracker.dismiss_purchase_hint_dialog"));

    }

    /**
     * Static nested fragment; its public fields are read and written directly by the helper
     * listener and callback classes of this package.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * The export dialog's overlay window, set by ExportPermissionCallback.onGranted and
         * removed by the back key, the cancel view or ExportSuccessRunnable.
         */
        public FrameLayoutOfReceiveBackKeyEvent exportOverlay;

        /**
         * These three are reassigned on every refreshStatus; the uninstall click branch relies on
         * them having been set at least once.
         */
        public Preference uninstallPref;
        public DevicePolicyManager devicePolicyManager;
        public ComponentName adminComponent;

        /**
         * Null until the export dialog is first built, since it is assigned only in
         * ExportPermissionCallback.onGranted.
         */
        public WindowManager windowManager;

        /**
         * Export range in epoch milliseconds, written on the UI thread by the preset and date
         * listeners and read by ExportTask on its background thread.
         */
        public long startTime, endTime;
        /**
         * Index 0 to 2 into the preset labels; it starts at 0 (today) and keeps its value for as
         * long as this fragment instance lives.
         */
        public int rangeIndex = 0;

        /**
         * The import dialog from ImportPermissionCallback, dismissed by ImportFileChoiceListener
         * after a choice.
         */
        public AlertDialog dialog;

        // Inflates the preference hierarchy and installs it as the root screen.
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // Running refreshStatus here and again in onResume keeps summaries current after the
            // user returns from another screen, such as the device-admin prompt.
            refreshStatus();
        }

        @Override
        public final void onResume() {
            super.onResume();
            refreshStatus();
        }

        /**
         * Recomputes every dynamic title, summary and visibility from stored state. Each call also
         * rebuilds the seek bar and account click listeners, so calling it again only replaces
         * them.
         */
        public final void refreshStatus() {
            // The last backup time is shown only while auto backup is on; a missing time is passed
            // to the formatter as -1.
            if (PreferenceStore.defaultPrefs.getBoolean("auto_backup", false)) {
                findPreference("auto_backup").setSummary("上次备份时间：" + DateUtil.formatDateTime(PreferenceStore.tomatoPrefs.getLong("backup_time", -1L)));
            }

            // The purchase category is hidden on every path. The status category is shown only
            // once the purchase hint has been dismissed.
            PreferenceCategory purchaseCate = findPreference("purchase_cate");
            purchaseCate.setVisible(false);

            PreferenceCategory statusCate = findPreference("status_cate");

            Preference purchaseStatusPref = findPreference("purchase_status");
            statusCate.setVisible(false);

            if (SettingsActivity.isPurchaseHintDismissed(getContext())) {
                statusCate.setVisible(true);
                purchaseCate.setVisible(false);

                SharedPreferences prefs = PreferenceStore.tomatoPrefs;
                // Three outcomes are possible. A true donajslkdfjalk flag gives the Sponsor × VIP
                // text. Otherwise, an empty or missing stored result string gives plain VIP, and a
                // non-empty one gives VIP marked as bought.
                String purchaseStatus = prefs.getBoolean("donajslkdfjalk", false) ?
                        "Sponsor × VIP （已购买成功）"
                        :
                        TextUtils.isEmpty(prefs.getString("alipay_result", null)) ?
                                "VIP"
                                :
                                "VIP （已购买成功）";

                purchaseStatusPref.setSummary(purchaseStatus);
            }

            // Three titles are possible: logged in as VIP means syncing, logged in without VIP
            // means sync stopped, and logged out means sync is impossible.
            Preference serverBackupStatusPref = findPreference("server_backup_status");
            if (AccountHelper.isLoggedIn()) {
                if (AccountHelper.isVip()) {
                    serverBackupStatusPref.setTitle("同步中");
                } else {
                    serverBackupStatusPref.setTitle("未开启会员，同步已终止");
                }
            } else {
                serverBackupStatusPref.setTitle("未登录，无法同步");
            }

            uninstallPref = findPreference("uninstall");
            // The summary reads on or off depending on whether UninstallDeviceReceiver is
            // currently an active device admin.
            devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(getActivity(), UninstallDeviceReceiver.class);
            uninstallPref.setSummary(devicePolicyManager.isAdminActive(adminComponent) ? "已开启" : "未开启");

            Preference playTickingHintPref = findPreference("play_ticking_hint");
            SeekBarPreference restTimeCountPref = findPreference("rest_time_count");
            // The title embeds the current seek bar value; a value of 25, for example, gives
            // 每25分钟休息提示. SeekBarSummaryListener is given the same format and keeps the title in
            // step as the slider moves.
            playTickingHintPref.setTitle(String.format("每%s分钟休息提示", restTimeCountPref.getValue()));
            restTimeCountPref.setOnPreferenceChangeListener(new SeekBarSummaryListener(playTickingHintPref, "每%s分钟休息提示"));

            PreferenceCategory accountCate = findPreference("account_cate");
            Preference accountPref = findPreference("account");

            Preference.OnPreferenceClickListener clickListener;

            // Logged in, the title shows the nickname, or 匿名 when it is empty, the summary shows
            // the user ID, and a tap goes to ActionClickListener. Logged out, the title shows the
            // login text, the summary is cleared, and a tap goes to LoginClickListener.
            if (AccountHelper.isLoggedIn()) {
                String nickName = PreferenceStore.tomatoPrefs.getString("nick_name", "");
                if (TextUtils.isEmpty(nickName)) {
                    nickName = "匿名";
                }
                accountPref.setTitle(nickName);
                accountPref.setSummary("ID:" + AccountHelper.getUserId());
                clickListener = new ActionClickListener(10, this);
            } else {
                accountPref.setTitle("登录/注册");
                accountPref.setSummary(null);
                clickListener = new LoginClickListener(7, this);
            }

            accountPref.setOnPreferenceClickListener(clickListener);
            accountCate.setVisible(true);
        }

        @Override
        public final boolean onPreferenceTreeClick(Preference preference) {
            final String COPIED = "已复制";

            // String.valueOf turns a null key into "null", so a preference without a key matches
            // no case instead of throwing in the switch.
            switch (String.valueOf(preference.getKey())) {
                case "uninstall":
                    // When admin is already active, a confirmation dialog removes it and updates
                    // the summary itself. Otherwise the system screen asks the user to activate
                    // it, and the next onResume refreshes the summary.
                    if (devicePolicyManager.isAdminActive(adminComponent)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.setTitle("提示");
                        builder.setMessage("您真的要取消掉应用防卸载功能吗");
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                devicePolicyManager.removeActiveAdmin(adminComponent);
                                uninstallPref.setSummary("未开启");
                                ToastUtil.showMessage("已关闭防卸载功能");
                            }
                        });

                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.show();

                    } else {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        // The component is named by package and class strings, so it has to keep
                        // naming the same receiver that refreshStatus builds from
                        // UninstallDeviceReceiver.class.
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName("com.zenrefen.tomatotimetracker", "com.zenrefen.tomatotimetracker.UninstallDeviceReceiver"));
                        startActivity(intent);
                    }
                    break;
                case "communication":
                    // This case and the next two copy the preference's summary text to the
                    // clipboard under different labels and show the same toast.
                    ClipboardManager emailClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    emailClipboard.setPrimaryClip(ClipData.newPlainText("EMAIL", preference.getSummary()));
                    ToastUtil.show(COPIED);
                    break;
                case "feedback_group_ui":
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("ui", preference.getSummary()));
                    ToastUtil.show(COPIED);
                    break;
                case "feedback_group_bug":
                    ClipboardManager bugClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    bugClipboard.setPrimaryClip(ClipData.newPlainText("bug", preference.getSummary()));
                    ToastUtil.show(COPIED);
                    break;
                case "boot":
                    AutoStartHelper.openAutoStartSettings(getContext());
                    break;
                // The permission callback acts only when the stored auto_backup flag is on, so
                // switching it off needs no dialog. If a backup file already exists, the user is
                // asked whether to overwrite it; with no file, a backup starts at once. A denied
                // permission clears the flag.
                case "auto_backup":
                    ((SettingsActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if (PreferenceStore.defaultPrefs.getBoolean("auto_backup", false)) {
                                File backupFile = new File(BackupUtil.backupPath);
                                if (backupFile.exists()) {
                                    // The flag is cleared before the prompt, so auto backup stays
                                    // on only if the user answers with overwrite.
                                    setAutoBackup(false);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                                    builder.setTitle("检测到之前的备份文件");
                                    builder.setMessage("文件地址：内部存储/Documents/时间记录软件的备份数据.zip，是否覆盖？");
                                    builder.setPositiveButton("覆盖", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setAutoBackup(true);
                                            showBackupDone();
                                        }
                                    });

                                    // Cancel also unchecks the switch, so the screen matches the
                                    // cleared flag.
                                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setAutoBackup(false);
                                            SwitchPreferenceCompat autoBackupPref = findPreference("auto_backup");
                                            autoBackupPref.setChecked(false);
                                        }
                                    });
                                    builder.show();
                                } else {
                                    showBackupDone();
                                }
                            }
                        }

                        @Override
                        public void onDenied() {
                            setAutoBackup(false);
                        }
                    });
                    break;
                case "obtain_new_msg":
                    AlertDialog.Builder infoBuilder = new AlertDialog.Builder(getContext());
                    infoBuilder.setTitle("资讯");
                    infoBuilder.setMessage( "您可以关注我们：\n\n" +
                            "B站：时间记录软件\n" +
                            "抖音：时间记录软件\n\n" +
                            "来获取软件最新资讯。");
                    infoBuilder.setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = infoBuilder.create();
                    dialog.show();

                    break;
                case "purchase":
                    // The cast holds because a fragment's context is its hosting activity, here a
                    // SettingsActivity.
                    PurchaseActivity.launchIfEnabled((SettingsActivity) getContext());
                    break;
                case "good_repu":
                    ToastUtil.openMarket(getContext());
                    // The good_reputation flag is set as soon as the market is opened, whatever
                    // happens there.
                    PreferenceStore.tomatoPrefs.edit().putBoolean("good_reputation", true).apply();
                    break;
                case "read_privacy":
                    Intent intent = new Intent().setClassName(getContext(), "com.zenrefen.tomatotimetracker.ui.privacy.PrivacyActivity");
                    startActivity(intent);
                    break;
                case "use":
                    String[] greetings = {
                            "Hi",
                            "你好",
                            "嗨",
                    };

                    // (int) (Math.random() * 100) gives 0 to 99, and % 3 maps that to index 0 to
                    // 2; for example 0.57 gives 57, 57 % 3 = 0 and Hi. Index 0 comes from 34 of
                    // the 100 values and indexes 1 and 2 from 33 each.
                    String greeting = greetings[(int) (Math.random() * 100) % greetings.length];
                    ToastUtil.show(greeting);
                    break;
                case "alipay_juanzheng":
                    ToastUtil.showMessage("谢谢您");
                    break;
                case "use_skill":
                    Intent guideIntent = new Intent();
                    Uri uri = Uri.parse("https://guide.example/android/first-question");
                    guideIntent.setData(uri);
                    guideIntent.setAction(Intent.ACTION_VIEW);
                    getContext().startActivity(guideIntent);
                    break;
                case "timing_notification":
                    AlertDialog.Builder noteBuilder = new AlertDialog.Builder(getContext());
                    noteBuilder.setTitle("此功能说明");
                    noteBuilder.setMessage( "这个功能本身具有很大的便捷性，但在实际使用过程中，会受android系统IDLE的影响，具体表现在且仅在屏幕熄灭久了，再次打开会看到通知显示的时间停滞了，这是因为系统中断掉了应用的服务，但是请相信我，虽然显示中断了，但底层的计时是不受任何影响的，您的任何操作比如暂停继续停止计时都是建立在真实的底层的计时数据之上，是安全有效的，所以请放心使用，如果实在不放心，您也可以不开启此功能");
                    noteBuilder.setPositiveButton(android.R.string.ok, null);
                    noteBuilder.show();
                    break;
                // Unlike showBackupDone, this only starts BackupService and toasts. BackupReceiver
                // reports success if the success action arrives while the activity is started.
                case "immediately_backup":
                    ((SettingsActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            getContext().startService(new Intent(getContext(), BackupService.class));
                            ToastUtil.show("正在执行备份");
                        }
                        @Override
                        public void onDenied() {
                            ToastUtil.show("没有权限，不能够执行备份");
                        }
                    });
                    break;

                case "export_excel":
                    new ExportDialog(getContext(), new SubscribeCallback(2, this)).show();
                    break;

                // The permission callback shows the backup list. A file picked through the system
                // file manager comes back in onActivityResult with request code 1.
                case "import_data":
                    ((SettingsActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new ImportPermissionCallback(this, (SettingsActivity) getActivity()));
                    break;
            }

            // Every key, handled above or not, still goes to the base class, which opens a
            // preference's declared fragment if it has one.
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Starts BackupService for an immediate backup, then tells the user where automatic
         * backups are saved.
         */
        public final void showBackupDone() {
            getContext().startService(new Intent(getContext(), BackupService.class));
            AlertDialog.Builder autoBackupBuilder = new AlertDialog.Builder(getContext());
            autoBackupBuilder.setTitle("自动备份");
            autoBackupBuilder.setMessage("已为当前数据执行备份。自动备份的文件会保存在：内部存储/Documents/时间记录软件的备份数据.zip。");
            autoBackupBuilder.setPositiveButton(android.R.string.ok, null);
            autoBackupBuilder.show();
        }

        public static boolean flag = false;

        /**
         * Changes only the stored flag; the switch on screen changes only where code sets it, as
         * in the cancel branch above.
         */
        public final void setAutoBackup(boolean enabled) {
            PreferenceStore.defaultPrefs.edit().putBoolean("auto_backup", enabled).apply();
        }

        /**
         * Request code 1 matches the zip picker started by ImportFileChoiceListener; other codes
         * and a cancelled picker are ignored.
         */
        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                final Uri uri = data.getData();
                BackupUtil.importBackup(getActivity(), uri);
            }
        }
    }

    /**
     * A non-static inner class, so it holds its activity; it only shows a success toast.
     */
    public final class BackupReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            ToastUtil.showMessage("备份成功");
        }
    }

    public BackupReceiver backupReceiver;

    @Override
    public final void onStart() {
        super.onStart();
        // A new receiver is made in each onStart and unregistered in onStop, so it is registered
        // only while the activity is started.
        backupReceiver = new BackupReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenrefen.backup.successful");
        // From API 33, a receiver registered at runtime for non-system broadcasts must say whether
        // it is exported. RECEIVER_NOT_EXPORTED lets it receive only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(backupReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(backupReceiver, intentFilter);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow enabled in onCreate; finishing returns to
        // the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    public static final int DEFAULT_REQUEST = 0;

    @Override
    public final void onStop() {
        super.onStop();
        // Unregistering here balances the registration in onStart; without it, the receiver would
        // stay registered after the activity stops.
        unregisterReceiver(backupReceiver);
    }

}
