/*
 * Shows the signed-in user's account details read from PreferencesHelper and wires each row to a
 * click listener. onCreate applies immersive layout with status bar padding and sets the toolbar
 * as the action bar. It then looks up the text views and fills them through refreshUserInfo before
 * attaching the listeners. The listeners, including the pull-to-refresh one, receive a code and
 * this activity. refreshUserInfo re-reads the preferences each time it is called and writes them
 * into the views found in onCreate.
 */
package com.zenrefen.tomatotimetracker.ui.activities.userinfoactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.p_2;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrefen.tomatotimetracker.BaseActivity;
import com.zenrefen.tomatotimetracker.DeviceManageListener;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.activities.homeplanfragment.SwipeRefreshListener;
import com.zenrefen.tomatotimetracker.ui.DialogClickListener;
import com.zenrefen.tomatotimetracker.ui.TaggedClickListener;

import close.CloseClickListener;
import date.DateUtil;
import dummy.DummyClickListener;
import helper.ImmersiveHelper;
import helper.PreferencesHelper;

public class UserInfoActivity extends BaseActivity {


    public TextView idText;
    public TextView nickNameText;
    public TextView wechatText;
    public TextView phoneText;
    public TextView passwordText;
    public TextView vipText;
    public AlertDialog alertDialog;

    public static final int INITIAL_STATE = 0;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ImmersiveHelper immersiveHelper = ImmersiveHelper.getInstance(this);
        immersiveHelper.immersive = true;
        immersiveHelper.setContentView(R.layout.activity_user_info);
        ImmersiveHelper.StatusBarConfig statusBarConfig = immersiveHelper.getConfig();

        View layoutMain = findViewById(R.id.layout_main);
        // The top padding is the status bar height only when immersive config is enabled, and the
        // bottom padding is 0.
        layoutMain.setPadding(layoutMain.getPaddingLeft(),
                (statusBarConfig.enabled ? ImmersiveHelper.getStatusBarHeight(this) : 0), layoutMain.getPaddingRight(), 0);

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // The refresh listener receives the code 3, this activity and the layout itself.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshListener(this, 3, swipeRefreshLayout));


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        t().m(true);


        idText = findViewById(R.id.text_ID);
        nickNameText = findViewById(R.id.text_nick_name);
        wechatText = findViewById(R.id.text_wechat);
        phoneText = findViewById(R.id.text_phone_number);
        passwordText = findViewById(R.id.text_password);
        TextView logoutButton = findViewById(R.id.text_logout);
        View viewManageLoginDevices = findViewById(R.id.view_manage_login_devices);
        vipText = findViewById(R.id.text_vip);


        // Must follow the findViewById calls above, because refreshUserInfo dereferences every one
        // of these fields.
        refreshUserInfo();


        ((View) phoneText.getParent()).setOnClickListener(new DummyClickListener(3));

        ((View) passwordText.getParent()).setOnClickListener(new DialogClickListener(11, this));

        // Logout, device management and account deletion each pass a distinct code together with
        // this activity.
        logoutButton.setOnClickListener(new TaggedClickListener(14, this));

        viewManageLoginDevices.setOnClickListener(new DeviceManageListener(16, this));

        View deleteAccount = findViewById(R.id.text_delete_account);
        deleteAccount.setOnClickListener(new CloseClickListener(17, this));


    }


    /**
     * Any key missing from preferences falls back to "" or -1. Phone shows "未设置" when empty, while
     * password shows "已设置" only when non-empty. WeChat is always shown as "已绑定".
     */
    public final void refreshUserInfo() {
        idText.setText(String.valueOf(PreferencesHelper.getUserId()));
        nickNameText.setText(PreferencesHelper.prefs.getString("nick_name", ""));
        wechatText.setText("已绑定");
        phoneText.setText(TextUtils.isEmpty(PreferencesHelper.prefs.getString("phone_number", "")) ? "未设置" : "已绑定");
        passwordText.setText(!TextUtils.isEmpty(PreferencesHelper.prefs.getString("password", "")) ? "已设置" : "未设置");
        // The expiry date from subscribe_expire_time is formatted only when p_2.b0() returns true.
        // Otherwise the text is "非会员".
        vipText.setText(p_2.b0() ? ("会员有效期至" + DateUtil.formatDateTime(PreferencesHelper.prefs.getLong("subscribe_expire_time", -1L))) : "非会员");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the action bar's home/up item, and pressing it closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }


        // Any other item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
