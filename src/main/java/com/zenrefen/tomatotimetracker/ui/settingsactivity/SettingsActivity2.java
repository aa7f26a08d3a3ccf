/*
 * The main settings screen: a scrolling list of SettingItemLayout rows plus a user header.
 * onCreate sets up insets and the toolbar, hides the user header and wires each row to one of
 * several listener classes. Each listener receives this activity and an integer index. onResume
 * refreshes the header text and listener from the login state, and sets the local-backup row's
 * status from whether the backup file exists. openSettingInner launches SettingInnerActivity with
 * a page type. The up arrow finishes the screen.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.FrameLayoutOfReceiveBackKeyEvent;

import app.base.BaseActivity;
import app.util.BackupUtil;
import app.util.PreferenceStore;
import utils.WindowInsetsHelper;

import java.io.File;

import settings.SettingAccountClickListener;
import settings.SettingClickListener;
import settings.SettingGroupClickListener;
import settings.SettingPlanClickListener;
import settings.BackupLongClickListener;

public class SettingsActivity2 extends BaseActivity{

    public long firstClickTime;
    public long lastClickTime;
    public int pendingType=0;

    public WindowManager windowManager;


    /**
     * Kept as a field because onResume updates its status each time the screen returns to the
     * foreground.
     */
    public SettingItemLayout localBackupItem;

    /**
     * Assigned in onCreate and rewritten in onResume; onResume always runs after onCreate, so
     * these are set by then.
     */
    public ImageView avatarImage;
    public TextView nameText;
    public TextView nameDescText;

    public FrameLayoutOfReceiveBackKeyEvent backKeyLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowInsetsHelper insetsHelper = new WindowInsetsHelper(this);
        insetsHelper.padTopBar = true;
        insetsHelper.setContentLayout(R.layout.activity_settings2);
        WindowInsetsHelper.InsetsConfig insetsConfig = insetsHelper.build();

        // Same inset handling as SettingInnerActivity: top padding equals the status bar height
        // when padTopBar holds, and the bottom inset becomes the scroll view's bottom margin
        // below.
        View linearLayout_main=findViewById(R.id.layout_main);
        linearLayout_main.setPadding(
                linearLayout_main.getPaddingLeft(),
                insetsConfig.padTopBar ? WindowInsetsHelper.getStatusBarHeight(this) : 0,
                linearLayout_main.getPaddingRight(),
                0);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ScrollView scrollView = findViewById(R.id.scroll_view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        layoutParams.bottomMargin = WindowInsetsHelper.getNavigationBarHeight(this);
        WindowInsetsHelper.getNavigationBarHeight(this);
        scrollView.setLayoutParams(layoutParams);

        // 用户信息
        avatarImage=findViewById(R.id.image_avator);
        nameText=findViewById(R.id.text_name);
        nameDescText=findViewById(R.id.text_name_desc);

        // 本地备份
        localBackupItem = findViewById(R.id.view_item_local_backup);

        // 软件权限
        SettingItemLayout layout_item_permission = findViewById(R.id.view_item_permission);

        // onResume later fills this header and sets its click listener, but it never changes this
        // visibility.
        findViewById(R.id.layout_user).setVisibility(View.GONE);

        // 设置监听
            // 导出excel
        findViewById(R.id.view_item_export_excel).setOnClickListener(new SettingClickListener(this,0));
            // 本地备份
        findViewById(R.id.view_item_local_backup).setOnClickListener(new SettingClickListener(this,1));
        // The backup row has both a tap action and a separate long-press action.
        findViewById(R.id.view_item_local_backup).setOnLongClickListener(new BackupLongClickListener(this));
            // 软件权限
        findViewById(R.id.view_item_permission).setOnClickListener(new SettingAccountClickListener(this,1));
            // 首页计划置顶排序
        findViewById(R.id.view_item_plan_top).setOnClickListener(new SettingPlanClickListener(this,1));
            // 计划执行期间（默认）
        findViewById(R.id.view_item_plan_executing_config).setOnClickListener(new SettingClickListener(this,2));
            // 关于我们
        findViewById(R.id.view_item_about_us).setOnClickListener(new SettingGroupClickListener(this,1));
        findViewById(R.id.view_item_good_reputation).setOnClickListener(new SettingAccountClickListener(this,2));
            // 加入反馈群
        findViewById(R.id.view_item_feedback_connect_group).setOnClickListener(new SettingPlanClickListener(this,2));
            // 插件
        findViewById(R.id.view_item_plugin).setOnClickListener(new SettingClickListener(this,3));
            // 定时锁机(本地)
        findViewById(R.id.view_item_time_lock).setOnClickListener(new SettingGroupClickListener(this,0));
        // VIP活动
        findViewById(R.id.view_item_vip_activity).setOnClickListener(new SettingAccountClickListener(this,0));
        // 考研计时小助手
        findViewById(R.id.view_item_kaoyan_helper).setOnClickListener(new SettingPlanClickListener(this,0));
    }

    @Override
    public final void onResume() {
        // The header's click listener is replaced on every resume. When logged out it uses
        // SettingAccountClickListener index 3; when logged in it uses SettingGroupClickListener
        // index 2.
        if (!AccountHelper.isLoggedIn()) {
            nameText.setText("未登录");
            nameDescText.setText("个人信息、账号绑定、修改密码等");
            findViewById(R.id.layout_user).setOnClickListener(new SettingAccountClickListener(this,3));
        } else {
            // 个人信息
            // The avatar URL and nickname come from PreferenceStore.prefs. An empty nick_name is shown as "匿名".
            String avatarUrl = PreferenceStore.prefs.getString("user_avator", "");
            // Glide.with(activity) ties the image request to this activity's lifecycle. The
            // circular crop is applied to whatever image the stored URL gives.
            Glide.with(SettingsActivity2.this).load(avatarUrl).circleCrop().into(avatarImage);
            String nick_name = PreferenceStore.prefs.getString("nick_name", "");
            if (TextUtils.isEmpty(nick_name))
                nick_name="匿名";
            nameText.setText(nick_name);
            // The second header line shows the value of PreferenceStore.getUserPoints() as text.
            nameDescText.setText(String.valueOf(PreferenceStore.getUserPoints()));
            findViewById(R.id.layout_user).setOnClickListener(new SettingGroupClickListener(this,2));
        }

        // The status reads "未备份" only while no file exists at BackupUtil.backupPath. Passing
        // null hides the status through setStatus.
        if (!new File(BackupUtil.backupPath).exists())
            localBackupItem.setStatus("未备份");
        else
            localBackupItem.setStatus(null);

        super.onResume();
    }

    /**
     * The type selects the page in SettingInnerActivity, from 0 (local backup) through 8 (member
     * activity). Any other value opens that screen without a fragment or a new title.
     */
    public final void openSettingInner(int type){
        Intent intent = new Intent(this, SettingInnerActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar up arrow enabled in onCreate; the item is consumed after finishing.
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
