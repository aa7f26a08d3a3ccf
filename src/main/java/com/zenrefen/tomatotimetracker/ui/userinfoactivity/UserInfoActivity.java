/*
 * Shows the signed-in account. onCreate sets up status bar padding, pull-to-refresh and up
 * navigation, then the set*Layout methods bind text views and attach click listeners to rows.
 * refreshUserInfo fills the texts from AccountHelper and saved preferences; it is public so
 * UserInfoActivityCallback can call it after the server confirms a new password.
 */
package com.zenrefen.tomatotimetracker.ui.userinfoactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.BackClickListener;
import com.zenrefen.tomatotimetracker.ui.ActionClickListener;
import com.zenrefen.tomatotimetracker.ui.homeplanfragment.SwipeRefreshActionListener;

import app.base.BaseActivity;
import base.MultiClickListener;

import util.StatusBarHelper;

import time.DateUtil;

import app.util.PreferenceStore;

/**
 * Account screen. Every value shown is read from PreferenceStore by refreshUserInfo.
 */
public class UserInfoActivity extends BaseActivity {
    /*
    本类用于显示用户信息界面。
    */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.transparentStatusBar = true;
        statusBarHelper.setContentView(R.layout.activity_user_info);
        StatusBarHelper.Result statusBarConfig = statusBarHelper.apply();
        View layoutMain = findViewById(R.id.layout_main);
        // Top padding clears the status bar only when content is drawn beneath it.
        layoutMain.setPadding(layoutMain.getPaddingLeft(), statusBarConfig.underStatusBar ? StatusBarHelper.getStatusBarHeight(this) : 0, layoutMain.getPaddingRight(), 0);


        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshActionListener(this, 4, swipeRefreshLayout));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These must run before refreshUserInfo, which dereferences the fields they assign.
        setIdNickNameLayout();
        setWeChatLayout();
        setPhoneNumberLayout();
        setPasswordLayout();
        setLogoutLayout();
        setManageLoginDevicesLayout();
        setVipLayout();

        findViewById(R.id.text_delete_account).setOnClickListener(new BackClickListener(14, this));

        refreshUserInfo();
    }

    public AlertDialog alertDialog;
    public TextView idText, nickNameText, wechatText, phoneText, passwordText, vipText;

    private void setIdNickNameLayout() {
        idText = findViewById(R.id.text_ID);
        nickNameText = findViewById(R.id.text_nick_name);
    }

    private void setWeChatLayout() {
        wechatText = findViewById(R.id.text_wechat);
    }

    /**
     * Binds the phone text and makes its parent row, not the text alone, the click target.
     */
    private void setPhoneNumberLayout() {
        phoneText = findViewById(R.id.text_phone_number);

        ((View) phoneText.getParent()).setOnClickListener(new clicks.IndexClickListener(1));
    }

    private void setPasswordLayout() {
        passwordText = findViewById(R.id.text_password);
        ((View) passwordText.getParent()).setOnClickListener(new ActionClickListener(14, this));
    }

    private void setLogoutLayout() {
        findViewById(R.id.text_logout).setOnClickListener(new MultiClickListener(16, this));
    }

    private void setManageLoginDevicesLayout() {
        findViewById(R.id.view_manage_login_devices).setOnClickListener(new handlers.HostClickListener(17, this));
    }

    private void setVipLayout() {
        vipText = findViewById(R.id.text_vip);
    }

    public final void refreshUserInfo() {
        // The ID comes from AccountHelper rather than preferences; the nickname falls back to an
        // empty string.
        idText.setText(String.valueOf(AccountHelper.getUserId()));
        nickNameText.setText(PreferenceStore.preferences.getString("nick_name", ""));
        // The WeChat line is fixed text, not read from stored data.
        wechatText.setText("已绑定");
        // Only presence is shown: an empty or missing phone_number reads 未设置 and any stored value
        // reads 已绑定; the password line reads 已设置 when non-empty.
        phoneText.setText(TextUtils.isEmpty(PreferenceStore.preferences.getString("phone_number", "")) ? "未设置" : "已绑定");
        passwordText.setText(!TextUtils.isEmpty(PreferenceStore.preferences.getString("password", "")) ? "已设置" : "未设置");

        if (AccountHelper.isVip()) {
            // A missing expiry key passes -1 to DateUtil.formatDate.
            vipText.setText("会员有效期至" + DateUtil.formatDate(PreferenceStore.preferences.getLong("subscribe_expire_time", -1)));
        } else {
            vipText.setText("非会员");
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
