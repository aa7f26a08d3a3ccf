/*
 * Settings screen that lays out its content under a translucent status bar and attaches a click
 * listener to every settings row. It also shows an online co-study room row when
 * MainActivity.onlineConfig provides one. onCreate stores the header views and the local backup
 * row in fields. onResume reads those fields each time the screen returns to the foreground,
 * refreshing the avatar, name, account id and backup status so that changes made on other screens
 * show on return. startSettingInnerActivity is a static entry point that opens
 * SettingInnerActivity with a type code.
 */
package com.zenrefen.tomatotimetracker.ui.activities.settingsactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.p_2;
import androidx.appcompat.widget.Toolbar;

import com.zenrefen.tomatotimetracker.BaseActivity3;
import com.zenrefen.tomatotimetracker.OnlineConfig;
import com.zenrefen.tomatotimetracker.PayloadClickListener;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.activities.mainactivity.MainActivity;
import com.zenrefen.tomatotimetracker.ui.activities.timelinefragment.FrameLayoutOfReceiveBackKeyEvent;

import utils.AppPaths;
import utils.ImmersiveHelper;
import utils.PreferencesHelper;

import java.io.File;

import settings.SettingsItemClickListener;
import settings.SettingsItemClickListenerB;
import settings.SettingsItemClickListenerC;
import settings.SettingsItemClickListenerD;
import settings.SettingsItemLongClickListener;

public class SettingsActivity2 extends BaseActivity3 {

    public FrameLayoutOfReceiveBackKeyEvent backKeyEventLayout;

    /**
     * Header views are captured in onCreate and filled by onResume, which the activity lifecycle
     * always runs after onCreate.
     */
    public ImageView avatarView;

    public TextView nameView;

    public TextView nameDescView;

    /**
     * Row whose status text onResume sets according to whether the local backup file exists.
     */
    public SettingItemLayout localBackupItem;
    public WindowManager windowManager;

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveHelper helper = ImmersiveHelper.with(this);
        helper.immersive = true;
        helper.setContentView(R.layout.activity_settings2);

        // 沉浸式状态栏
        ImmersiveHelper.StatusBarConfig config = helper.apply();
        View layout_main = findViewById(R.id.layout_main);
        // Top padding equals the status bar height only when the bar is translucent, because the
        // layout then draws beneath it; an opaque bar gets no extra top padding. Bottom padding is
        // always 0.
        layout_main.setPadding(layout_main.getPaddingLeft(),
                config.translucentStatusBar ? ImmersiveHelper.getStatusBarHeight(this) : 0,
                layout_main.getPaddingRight(),
                0);
        Toolbar toolbar = findViewById(R.id.toolbar);
        v(toolbar);
        t().m(true);

        // 沉浸式导航栏
        ScrollView sv = findViewById(R.id.scroll_view);
        // Height 0 with weight 1 makes the scroll view take all space left in its LinearLayout
        // parent, and the bottom margin equal to the navigation bar height keeps the last rows out
        // from under that bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        params.bottomMargin = ImmersiveHelper.getNavigationBarHeight(this);
        ImmersiveHelper.getNavigationBarHeight(this);
        sv.setLayoutParams(params);

        avatarView = findViewById(R.id.image_avator);
        nameView = findViewById(R.id.text_name);
        nameDescView = findViewById(R.id.text_name_desc);

        localBackupItem = findViewById(R.id.view_item_local_backup);

        SettingItemLayout permissionSettingItem = findViewById(R.id.view_item_permission);

        // When SettingsActivity.isUserEntryHidden returns true, the user header is removed from
        // layout; onResume still sets its texts and listener, but they stay out of sight.
        if (SettingsActivity.isUserEntryHidden(this)) {
            findViewById(R.id.layout_user).setVisibility(View.GONE);
        }

        View huaweiCompensationItem = findViewById(R.id.view_item_huawei_compensation);
        if (!SettingsActivity.isUserEntryHidden(this)){
            OnlineConfig onlineConfig = MainActivity.onlineConfig;
            if (onlineConfig != null && onlineConfig.isHuaweiCompensationDialogShow()){
                PreferencesHelper.prefs.getBoolean("enable_huawei_compensation3", true);
            }
        }
        huaweiCompensationItem.setVisibility(View.GONE);

        //region 点击事件
        findViewById(R.id.view_item_export_excel).setOnClickListener(new SettingsItemClickListenerD(this,0));

        // This local shadows the field of the same name but looks up the same view id, so these
        // listeners belong to the row whose status onResume updates.
        View localBackupItem = findViewById(R.id.view_item_local_backup);
        localBackupItem.setOnClickListener(new SettingsItemClickListenerC(this,2));
        localBackupItem.setOnLongClickListener(new SettingsItemLongClickListener(this));

        findViewById(R.id.view_item_permission).setOnClickListener(new SettingsItemClickListener(this,3));
        findViewById(R.id.view_item_plan_top).setOnClickListener(new SettingsItemClickListenerB(this,2));
        findViewById(R.id.view_item_plan_executing_config).setOnClickListener(new SettingsItemClickListenerC(this,3));
        findViewById(R.id.view_item_about_us).setOnClickListener(new SettingsItemClickListenerD(this,2));
        findViewById(R.id.view_item_good_reputation).setOnClickListener(new SettingsItemClickListener(this,4));
        findViewById(R.id.view_item_feedback_connect_group).setOnClickListener(new SettingsItemClickListenerB(this,3));
        findViewById(R.id.view_item_plugin).setOnClickListener(new SettingsItemClickListenerC(this,4));
        findViewById(R.id.view_item_time_lock).setOnClickListener(new SettingsItemClickListener(this,1));
        findViewById(R.id.view_item_vip_activity).setOnClickListener(new SettingsItemClickListenerB(this,1));
        findViewById(R.id.view_item_your_time).setOnClickListener(new SettingsItemClickListenerC(this,1));
        findViewById(R.id.view_item_improve_learning_time).setOnClickListener(new SettingsItemClickListenerD(this,1));
        findViewById(R.id.view_item_kaoyan_helper).setOnClickListener(new SettingsItemClickListener(this,2));

        OnlineConfig onlineConfig = MainActivity.onlineConfig;
        if (onlineConfig != null && onlineConfig.getRoom() != null){
            OnlineConfig.CoStudyRoom room = MainActivity.onlineConfig.getRoom();
            View itemTop = findViewById(R.id.view_item_online_co_study_room);
            View itemBottom = findViewById(R.id.view_item_online_co_study_room2);
            // Only one of the two room rows is made visible, chosen by isTop, but both get the
            // same listener carrying the room, so whichever is showing responds the same way.
            if (room.isVisible()){
                if (room.isTop()){
                    itemTop.setVisibility(View.VISIBLE);
                } else {
                    itemBottom.setVisibility(View.VISIBLE);
                }
                PayloadClickListener onClick = new PayloadClickListener(this,4,room);
                itemTop.setOnClickListener(onClick);
                itemBottom.setOnClickListener(onClick);
            }
        }
        //endregion

    }

    public int clickCount = 0;
    public long previousClickTime;
    public long lastClickTime;
    public static final int DEFAULT_VALUE = 0;

    /**
     * Passes the given code to SettingInnerActivity under the extra key "type".
     */
    public static void startSettingInnerActivity(Activity activity,final int type){
        Intent intent = new Intent(activity,SettingInnerActivity.class);
        intent.putExtra("type",type);
        activity.startActivity(intent);
    }

    @Override
    public final void onResume() {
        // When p_2.a0() passes, the header shows the stored avatar, nickname and account id and
        // its click goes to SettingsItemClickListenerB with 0; otherwise fixed placeholder texts
        // are shown and the click goes to SettingsItemClickListenerC with 0.
        if (p_2.a0()) {
            com.bumptech.glide.Glide.b(this)
                    .c(this)
                    .load(PreferencesHelper.prefs.getString("user_avator", ""))
                    .h()
                    .t(u3.l_2.b, new u3.j_2(0))
                    .into(avatarView);
            String name = PreferencesHelper.prefs.getString("nick_name","");
            // An empty or missing nickname falls back to a fixed display name, so the header never
            // shows a blank name.
            if (TextUtils.isEmpty(name)) {
                name = "匿名";
            }
            nameView.setText(name);
            nameDescView.setText(String.valueOf(PreferencesHelper.getAccountId()));

            // The header listener is replaced on every resume, so it follows the current result of
            // the check above rather than the result at creation.
            findViewById(R.id.layout_user).setOnClickListener(new SettingsItemClickListenerB(this,0));
        } else {
            nameView.setText("未登录");
            nameDescView.setText("个人信息、账号绑定、修改密码等");
            findViewById(R.id.layout_user).setOnClickListener(new SettingsItemClickListenerC(this, 0));
        }

        // A missing backup file sets a not-backed-up status text; an existing file clears the
        // status by passing null.
        if (new File(AppPaths.localBackupPath).exists()){
            localBackupItem.setStatus(null);
        } else {
            localBackupItem.setStatus("未备份");
        }

        super.onResume();
    }
}
