/*
 * Robolectric tests that drive the ID login, account info, password, logout, delete-account and
 * login-device screens against the StubServer set up by ServerTestBase. They check toasts, stored
 * preferences and the server's own records. Clicks that send requests are followed by waitFor,
 * which polls while idling the main looper because the answers arrive on other threads. waitFor
 * does not fail on timeout, so the assertion that repeats its condition afterwards is what fails a
 * test.
 */
package com.zenrefen.tomatotimetracker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.idloginactivity.IDLoginActivity;
import com.zenrefen.tomatotimetracker.ui.managelogindevicesactivity.ManageLoginDevicesActivity;
import com.zenrefen.tomatotimetracker.ui.userinfoactivity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class LoginUserInfoTest extends ServerTestBase {

    /**
     * Builds a fresh login screen on every call. The click runs synchronously and returns before
     * any network answer arrives.
     */
    private IDLoginActivity typeAndLogin(String id, String password) {
        IDLoginActivity activity = Robolectric.buildActivity(IDLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_id)).setText(id);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.text_login).performClick();
        return activity;
    }

    @Test
    public void loginRefusesEmptyFields() {
        // Empty fields are refused before any request is made, which is why the server still
        // counts 0 devices for user 1001.
        typeAndLogin("", "x");
        assertEquals("请输入ID", ShadowToast.getTextOfLatestToast());
        typeAndLogin("1001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.deviceCount(GOOD_ID));
    }

    @Test
    public void goodCredentialsStoreTheUser() throws Exception {
        IDLoginActivity activity = typeAndLogin("1001", GOOD_PASSWORD);
        // Successful login finishes the screen, so isFinishing marks the end of the round trip.
        waitFor(activity::isFinishing);
        assertTrue(AccountHelper.isLoggedIn());
        assertEquals(GOOD_ID, AccountHelper.getUserId());
        // The nick name comes from the name the server stores for user 1001.
        assertEquals("好用户", PreferenceStore.preferences.getString("nick_name", ""));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // the ID field is filled in next time
        IDLoginActivity again = Robolectric.buildActivity(IDLoginActivity.class).setup().get();
        assertEquals("1001", ((EditText) again.findViewById(R.id.edit_id)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // User 1002 with user 1001's password: the server refuses the pair, and the screen stays
        // open for another try.
        IDLoginActivity activity = typeAndLogin(String.valueOf(OTHER_ID), GOOD_PASSWORD);
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountHelper.isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void clockSkewShowsTheTimeMessage() throws Exception {
        // Moving the server clock one hour ahead of the device makes the login answer carry a time
        // mismatch. The app reports it in a MessageDialog instead of logging in.
        server.clockOffset = Duration.ofHours(1).toMillis();
        typeAndLogin("1001", GOOD_PASSWORD);
        // Any toast shows the request has been answered; the dialog is inspected afterwards.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof dialog.MessageDialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("检查到本机时间和服务器时间有较大差异"));
        assertFalse(AccountHelper.isLoggedIn());
    }

    @Test
    public void accountScreenShowsTheUserAndRefreshes() throws Exception {
        logIn();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("1001", text(activity, R.id.text_ID));
        assertEquals("好用户", text(activity, R.id.text_nick_name));
        assertEquals("已绑定", text(activity, R.id.text_wechat));
        assertEquals("未设置", text(activity, R.id.text_phone_number));
        assertEquals("已设置", text(activity, R.id.text_password));
        assertEquals("非会员", text(activity, R.id.text_vip));

        // Thirty days from now keeps the subscription live, so the screen shows its formatted
        // expiry date.
        long expire = System.currentTimeMillis() + Duration.ofDays(30).toMillis();
        server.setSubscription(GOOD_ID, expire);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // The refresh listener is private inside SwipeRefreshLayout. Reading mListener by
        // reflection fires the same callback a pull gesture would. Calling setRefreshing(true)
        // first gives the screen an indicator that it must turn off when done.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("会员有效期至" + time.DateUtil.formatDate(expire), text(activity, R.id.text_vip));
    }

    @Test
    public void passwordChangeReachesTheServer() throws Exception {
        logIn();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((android.view.View) activity.findViewById(R.id.text_password).getParent()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((base.PromptDialog) dialog).editText.setText("new-secret");
        String before = PreferenceStore.preferences.getString("password", "");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "密码已设置".equals(ShadowToast.getTextOfLatestToast()));
        // The stored password changes locally, and a fresh login with new-secret returning code
        // 200 shows the change reached the server.
        assertFalse(before.equals(PreferenceStore.preferences.getString("password", "")));
        assertEquals(200, api.ServerApi.create().login(GOOD_ID, "new-secret", System.currentTimeMillis(), "t").execute().body().getCode());
    }

    @Test
    public void logoutForgetsTheAccount() throws Exception {
        logIn();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.text_logout).performClick();
        assertFalse(AccountHelper.isLoggedIn());
        // Logout clears the logged-in state but keeps the stored user ID. The server drops the
        // device afterwards, asynchronously.
        assertEquals(GOOD_ID, AccountHelper.getUserId());
        assertTrue(activity.isFinishing());
        waitFor(() -> server.deviceCount(GOOD_ID) == 0);
        assertEquals(0, server.deviceCount(GOOD_ID));
    }

    @Test
    public void deleteAccountWaitsEightSecondsThenDeletes() throws Exception {
        logIn();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.text_delete_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView ok = dialog.findViewById(R.id.text_ok);
        ok.performClick();
        // The first tap only starts the countdown, so the account still exists on the server.
        assertEquals("请稍等", ShadowToast.getTextOfLatestToast());
        assertTrue(server.hasUser(GOOD_ID));

        // the countdown reads the wall clock: let 9 s pass for it
        ((com.zenrefen.tomatotimetracker.ui.userinfoactivity.DeleteAccountDialog) dialog).startTime -= 9000;
        // Idling one second lets the dialog's tick see the backdated start and switch the button
        // to its confirm label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        waitFor(activity::isFinishing);
        assertFalse(server.hasUser(GOOD_ID));
        assertFalse(AccountHelper.isLoggedIn());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginDevicesAreListed() throws Exception {
        logIn();
        // Two logins register two devices. The list fills with two rows once loaded, and the
        // loading dialog is gone by then.
        logIn();
        ManageLoginDevicesActivity activity = Robolectric.buildActivity(ManageLoginDevicesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
