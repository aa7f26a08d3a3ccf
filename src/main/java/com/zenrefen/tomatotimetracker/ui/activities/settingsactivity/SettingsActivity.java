package com.zenrefen.tomatotimetracker.ui.activities.settingsactivity;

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
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.p_2;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.z_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.zenrefen.tomatotimetracker.AdminReceiver;
import com.zenrefen.tomatotimetracker.BackupService;
import com.zenrefen.tomatotimetracker.BaseActivity3;
import com.zenrefen.tomatotimetracker.LoginClickListener;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.SubscribeCallback;
import com.zenrefen.tomatotimetracker.ui.activities.mainactivity.MainActivity;
import com.zenrefen.tomatotimetracker.ui.activities.privacy.PrivacyActivity;
import com.zenrefen.tomatotimetracker.ui.activities.purchaseactivity.PurchaseActivity;
import com.zenrefen.tomatotimetracker.ui.activities.timelinefragment.FrameLayoutOfReceiveBackKeyEvent;
import com.zenrefen.tomatotimetracker.ui.ExportDialog;

import action.ActionClickListener;
import helper.AppPaths;
import helper.AutoStartHelper;
import helper.BackgroundTask;
import helper.ImmersiveHelper;
import helper.PreferencesHelper;
import helper.PurchaseHelper;
import time.DateUtil;
import util.ToastUtil;

import java.io.File;

import tools.SeekBarSummaryListener;

public class SettingsActivity extends BaseActivity3 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveHelper immersiveHelper = ImmersiveHelper.attach(this);
        immersiveHelper.immersive = true;
        immersiveHelper.setContentView(R.layout.settings_activity);

        ImmersiveHelper.StatusBarConfig statusBarConfig = immersiveHelper.getConfig();

        final View _b = findViewById(R.id.layout_main);

        _b.setPadding(_b.getPaddingLeft(), statusBarConfig.enabled ? ImmersiveHelper.getStatusBarHeight(SettingsActivity.this) : 0, _b.getPaddingRight(), 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        v(toolbar);
        t().m(true);

        z_2 fm = q();
        androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(fm);
        fragmentTransaction.e(new SettingsFragment(), R.id.settings);
        fragmentTransaction.g(false);
    }

    public static boolean isPurchaseHintDismissed(Context context) {
        String key = MainActivity.firstStartTime + "QHINTxdonePKEY";
        return context.getSharedPreferences("tomato", MODE_PRIVATE).getBoolean(key, false);

    }

    public static void markPurchaseHintDismissed(Context context) {
        String key = MainActivity.firstStartTime + "QHINTxdonePKEY";
        context.getSharedPreferences("tomato", MODE_PRIVATE).edit().putBoolean(key, true).apply();

        new Thread(new BackgroundTask()).start();

        b1.a_2.a(context).c(new Intent("com.sampledev.tomatotimetracker.dismiss_purchase_hint_dialog"));

    }

    public static class SettingsFragment extends androidx.preference.b_2 {

        public FrameLayoutOfReceiveBackKeyEvent exportOverlay;

        public Preference uninstallPref;
        public DevicePolicyManager devicePolicyManager;
        public ComponentName adminComponent;

        public WindowManager windowManager;

        public long startTime, endTime;
        public int rangeIndex = 0;

        public AlertDialog dialog;

        // Inflates the preference hierarchy and installs it as the root screen.
        @Override
        public final void f(String s) {
            PreferenceManager preferenceManager = d;
            if (preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            Context context = getContext();
            preferenceManager.e = true;
            d1.f_2 inflater = new d1.f_2(context, preferenceManager);
            XmlResourceParser parser = context.getResources().getXml(R.xml.root_preferences);
            PreferenceGroup root;
            try {
                root = inflater.c(parser);
            } finally {
                parser.close();
            }
            PreferenceScreen rootScreen = (PreferenceScreen) root;
            Preference preference = rootScreen;
            preference.k(preferenceManager);
            SharedPreferences.Editor editor = preferenceManager.d;
            if (editor != null) {
                editor.apply();
            }
            preferenceManager.e = false;
            if (s != null) {
                preference = rootScreen.C(s);
                if (!(preference instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + s + " is not a PreferenceScreen");
                }
            }
            PreferenceScreen screen = (PreferenceScreen) preference;
            PreferenceManager manager = d;
            PreferenceGroup current = manager.g;
            if (screen != current) {
                if (current != null) {
                    current.n();
                }
                manager.g = screen;
                if (screen != null) {
                    f = true;
                    if (this.g) {
                        Handler handler = this.i;
                        if (!handler.hasMessages(1)) {
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                }
            }
            refreshStatus();
        }

        @Override
        public final void onResume() {
            super.onResume();
            refreshStatus();
        }

        public final void refreshStatus() {
            if (PreferencesHelper.autoBackupPrefs.getBoolean("auto_backup", false)) {
                d.a("auto_backup").w("上次备份时间：" + DateUtil.formatDateTime(PreferencesHelper.prefs.getLong("backup_time", -1L)));
            }

            PreferenceCategory purchaseCate = (PreferenceCategory) d.a("purchase_cate");
            purchaseCate.y(false);

            PreferenceCategory statusCate = (PreferenceCategory) d.a("status_cate");

            Preference purchaseStatusPref = d.a("purchase_status");
            statusCate.y(false);

            if (SettingsActivity.isPurchaseHintDismissed(getContext())) {
                statusCate.y(true);
                purchaseCate.y(false);

                SharedPreferences prefs = PreferencesHelper.prefs;
                String purchaseStatus = prefs.getBoolean("donajslkdfjalk", false) ?
                        "Sponsor × VIP （已购买成功）"
                        :
                        TextUtils.isEmpty(prefs.getString("alipay_result", null)) ?
                                "VIP"
                                :
                                "VIP （已购买成功）";

                purchaseStatusPref.w(purchaseStatus);
            }

            Preference serverBackupStatusPref = d.a("server_backup_status");
            if (p_2.a0()) {
                if (p_2.b0()) {
                    serverBackupStatusPref.x("同步中");
                } else {
                    serverBackupStatusPref.x("未开启会员，同步已终止");
                }
            } else {
                serverBackupStatusPref.x("未登录，无法同步");
            }

            uninstallPref = d.a("uninstall");
            devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(getActivity(), AdminReceiver.class);
            uninstallPref.w(devicePolicyManager.isAdminActive(adminComponent) ? "已开启" : "未开启");

            Preference playTickingHintPref = d.a("play_ticking_hint");
            SeekBarPreference restTimeCountPref = (SeekBarPreference) d.a("rest_time_count");
            playTickingHintPref.x(String.format("每%s分钟休息提示", restTimeCountPref.N));
            restTimeCountPref.e = new SeekBarSummaryListener(playTickingHintPref, "每%s分钟休息提示");

            new Thread(new ServerSyncTask(this)).start();

            PreferenceCategory accountCate = (PreferenceCategory) d.a("account_cate");
            Preference accountPref = d.a("account");

            Preference.e_2 clickListener;

            if (p_2.a0()) {
                String nickName = PreferencesHelper.prefs.getString("nick_name", "");
                if (TextUtils.isEmpty(nickName)) {
                    nickName = "匿名";
                }
                accountPref.x(nickName);
                accountPref.w("ID:" + PreferencesHelper.getUserId());
                clickListener = new ActionClickListener(10, this);
            } else {
                accountPref.x("登录/注册");
                accountPref.w(null);
                clickListener = new LoginClickListener(7, this);
            }

            accountPref.f_4 = clickListener;
            accountCate.y(true);
        }

        @Override
        public final boolean d(Preference preference) {
            final String COPIED = "已复制";

            switch (preference.l) {
                case "uninstall":
                    if (devicePolicyManager.isAdminActive(adminComponent)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.a.d = "提示";
                        builder.a.f = "您真的要取消掉应用防卸载功能吗";
                        builder.e(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                devicePolicyManager.removeActiveAdmin(adminComponent);
                                uninstallPref.w("未开启");
                                ToastUtil.showMessage("已关闭防卸载功能");
                            }
                        });

                        builder.c(null);
                        builder.i();

                    } else {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName("com.zenrefen.tomatotimetracker", "com.zenrefen.tomatotimetracker.UninstallDeviceReceiver"));
                        startActivity(intent);
                    }
                    break;
                case "communication":
                    ClipboardManager _clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    _clipboard.setPrimaryClip(ClipData.newPlainText("EMAIL", preference.f()));
                    ToastUtil.show(COPIED);
                    break;
                case "feedback_group_ui":
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("ui", preference.f()));
                    ToastUtil.show(COPIED);
                    break;
                case "feedback_group_bug":
                    ClipboardManager clipboard2 = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard2.setPrimaryClip(ClipData.newPlainText("bug", preference.f()));
                    ToastUtil.show(COPIED);
                    break;
                case "boot":
                    AutoStartHelper.openAutoStartSettings(getContext());
                    break;
                case "auto_backup":
                    ((SettingsActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if (PreferencesHelper.autoBackupPrefs.getBoolean("auto_backup", false)) {
                                File backupFile = new File(AppPaths.backupFile);
                                if (backupFile.exists()) {
                                    PreferencesHelper.setAutoBackup(false);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                                    builder.a.d = "检测到之前的备份文件";
                                    builder.a.f = "文件地址：内部存储/Documents/时间记录软件的备份数据.zip，是否覆盖？";
                                    builder.f("覆盖", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PreferencesHelper.setAutoBackup(true);
                                            showBackupDone();
                                        }
                                    });

                                    builder.c(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PreferencesHelper.setAutoBackup(false);
                                            SwitchPreferenceCompat autoBackupPref = (SwitchPreferenceCompat) d.a("auto_backup");
                                            autoBackupPref.C(false);
                                        }
                                    });
                                    builder.i();
                                } else {
                                    showBackupDone();
                                }
                            }
                        }

                        @Override
                        public void onDenied() {
                            PreferencesHelper.setAutoBackup(false);
                        }
                    });
                    break;
                case "obtain_new_msg":
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                    builder2.a.d = "资讯";
                    builder2.a.f = "您可以关注我们：\n\n" +
                            "B站：时间记录软件\n" +
                            "抖音：时间记录软件\n\n" +
                            "来获取软件最新资讯。";
                    builder2.e(android.R.string.ok, null);
                    AlertDialog dialog = builder2.a();
                    dialog.show();

                    break;
                case "purchase":
                    PurchaseActivity.launch((SettingsActivity) getContext());
                    break;
                case "good_repu":
                    ToastUtil.openMarket(getContext());
                    PreferencesHelper.prefs.edit().putBoolean("good_reputation", true).apply();
                    break;
                case "read_privacy":
                    Intent intent = new Intent(getContext(), PrivacyActivity.class);
                    startActivity(intent);
                    break;
                case "use":
                    String[] way1 = {
                            "Hi",
                            "你好",
                            "嗨",
                    };

                    String way112 = way1[(int) (Math.random() * 100) % 2];
                    ToastUtil.show(way112);
                    break;
                case "alipay_juanzheng":
                    PreferencesHelper.prefs.edit().putBoolean("donajslkdfjalk", true).apply();
                    ToastUtil.showMessage("谢谢您");
                    PurchaseHelper.onPurchased(getActivity());
                    break;
                case "use_skill":
                    Intent intent12 = new Intent();
                    Uri uri = Uri.parse("https://guide.example/android/first-question");
                    intent12.setData(uri);
                    intent12.setAction(Intent.ACTION_VIEW);
                    getContext().startActivity(intent12);
                    break;
                case "timing_notification":
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(getContext());
                    builder3.a.d = "此功能说明";
                    builder3.a.f = "这个功能本身具有很大的便捷性，但在实际使用过程中，会受android系统IDLE的影响，具体表现在且仅在屏幕熄灭久了，再次打开会看到通知显示的时间停滞了，这是因为系统中断掉了应用的服务，但是请相信我，虽然显示中断了，但底层的计时是不受任何影响的，您的任何操作比如暂停继续停止计时都是建立在真实的底层的计时数据之上，是安全有效的，所以请放心使用，如果实在不放心，您也可以不开启此功能";
                    builder3.e(android.R.string.ok, null);
                    builder3.i();
                    break;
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

                case "import_data":
                    ((SettingsActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new ImportPermissionCallback(this, (SettingsActivity) getActivity()));
                    break;
            }

            return super.d(preference);
        }

        public final void showBackupDone() {
            getContext().startService(new Intent(getContext(), BackupService.class));
            AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
            builder2.a.d = "自动备份";
            builder2.a.f = "已为当前数据执行备份。自动备份的文件会保存在：内部存储/Documents/时间记录软件的备份数据.zip。";
            builder2.e(android.R.string.ok, null);
            builder2.i();
        }

        public static boolean flag = false;

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                final Uri uri = data.getData();
                AppPaths.importBackup(getActivity(), uri);
            }
        }
    }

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
        backupReceiver = new BackupReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sampledev.backup.successful");
        registerReceiver(backupReceiver, intentFilter);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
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
        unregisterReceiver(backupReceiver);
    }

}
