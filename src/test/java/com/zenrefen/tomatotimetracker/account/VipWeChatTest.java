/*
 * Robolectric tests of the VIP plan screen, WeChat login and pay answers, the legacy purchase
 * screen and the privacy pages, run against the StubServer of ServerTestBase. WeChat answers are
 * sent with the WeChat SDK's own MMessageActV2 sender, which starts the app's entry activity with
 * the response bundle; the test then builds that started intent. Server-side state, such as a
 * subscription or the purchase config, is set on the server before the screen reads it.
 * Network-bound steps wait with waitFor and then assert the same condition again.
 */
package com.zenrefen.tomatotimetracker.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.idloginactivity.IDLoginActivity;
import com.zenrefen.tomatotimetracker.ui.privacy.PrivacyActivity;
import com.zenrefen.tomatotimetracker.ui.purchaseactivity.PurchaseActivity;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity;
import com.zenrefen.tomatotimetracker.ui.vipobtain.VIPObtainActivity;
import com.zenrefen.tomatotimetracker.wxapi.WXEntryActivity;
import com.zenrefen.tomatotimetracker.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import app.util.PreferenceStore;
import time.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class VipWeChatTest extends ServerTestBase {

    /**
     * Returns noon, local time, on the given date. Calendar months are zero-based, so at(2024, 3,
     * 10) sets month 2 (March); clear() zeroes the seconds and milliseconds.
     */
    private static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 12, 0);
        return c.getTimeInMillis();
    }

    private static VIPObtainActivity vip(long serverTime) {
        // The VIP screen takes its notion of "now" from the server_time extra rather than from the
        // device clock.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VIPObtainActivity.class).putExtra("server_time", serverTime);
        return Robolectric.buildActivity(VIPObtainActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends the answer as the WeChat app sends it back (the SDK's own intent and checksum) and opens the screen it names. */
    private static <T extends Activity> T fromWeChat(Class<T> screen, BaseResp resp) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = screen.getName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = new android.os.Bundle();
        // toBundle writes the response fields that the entry activity reads back.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // send starts the activity from the application, so the application's shadow holds the
        // intent, and the built screen gets it as its launch intent.
        return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void plansFollowTheServerTime() {
        long march = at(2024, 3, 10);
        VIPObtainActivity activity = vip(march);
        // The half-year plan ends at the start of the server day plus 186 days: for 10 March 2024,
        // that is 12 September 2024.
        assertEquals("有效期至" + DateUtil.formatDate(DateUtil.startOfDay(march) + 186 * 86400000L), text(activity, R.id.text_half_year_valid_time));
        assertEquals("29元", text(activity, R.id.text_half_year_price));
        // The master plan's end date is fixed and does not move with the server time.
        assertEquals("有效期至2025年05月01日", text(activity, R.id.text_master_valid_time));
        assertEquals("50元", text(activity, R.id.text_master_price));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_selling_master).getVisibility());

        // "一研为定" is sold from January 1 to July 1 only
        assertEquals(View.GONE, vip(at(2024, 8, 10)).findViewById(R.id.layout_selling_master).getVisibility());

        // Android skips onStart and onResume of an activity that finishes in onCreate
        VIPObtainActivity noTime = Robolectric.buildActivity(VIPObtainActivity.class).create().get();
        // Without server_time the screen toasts and finishes in onCreate, so only create() is
        // driven.
        assertEquals("时间异常", ShadowToast.getTextOfLatestToast());
        assertTrue(noTime.isFinishing());
    }

    @Test
    public void payNeedsLogin() {
        VIPObtainActivity activity = vip(at(2024, 3, 10));
        // When logged out, the pay button becomes a login prompt, and clicking it starts
        // IDLoginActivity.
        assertEquals("登录后可购买", text(activity, R.id.text_pay));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_login).getVisibility());
        activity.findViewById(R.id.text_pay).performClick();
        assertEquals(IDLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paymentsAnswerUnpaid() throws Exception {
        logIn();
        VIPObtainActivity activity = vip(at(2024, 3, 10));
        // waitFor(() -> false) runs the full poll, 250 × 20 ms = about 5 s, so the screen's
        // startup requests finish before the checks.
        waitFor(() -> false);
        assertFalse(activity.isFinishing());
        assertEquals("支付", text(activity, R.id.text_pay));

        // The first attempt, with the default payment choice, is answered as unpaid.
        activity.findViewById(R.id.text_pay).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_is_pay).getVisibility());

        // Switching to the WeChat option gives the cannot-open toast. The -1 default from getLong
        // proves no expiry was stored.
        activity.findViewById(R.id.layout_weixin_check).performClick();
        activity.findViewById(R.id.text_pay).performClick();
        waitFor(() -> "无法打开微信支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("无法打开微信支付", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, PreferenceStore.preferences.getLong("subscribe_expire_time", -1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidSubscriptionIsStoredWhenWeChatReportsPayment() throws Exception {
        logIn();
        VIPObtainActivity activity = vip(at(2024, 3, 10));
        waitFor(() -> false);
        assertFalse(activity.isFinishing());

        // The subscription is set before the pay answer arrives, so the screen's follow-up query
        // reads this exact expiry and stores it.
        long expire = System.currentTimeMillis() + Duration.ofDays(186).toMillis();
        server.setSubscription(GOOD_ID, expire);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity pay = fromWeChat(WXPayEntryActivity.class, resp);
        // The pay entry screen finishes right after relaying the answer; the VIP screen finishes
        // later, once its query returns.
        assertTrue(pay.isFinishing());
        waitFor(activity::isFinishing);
        assertEquals(expire, PreferenceStore.preferences.getLong("subscribe_expire_time", -1));
        assertEquals("尊敬的会员，你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatPayCancelIsReported() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancel is handled synchronously, with no network call, so no wait is needed.
        WXPayEntryActivity pay = fromWeChat(WXPayEntryActivity.class, resp);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void weChatLoginFailuresShowTheResultDialog() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled login never reaches the network: the dialog appears at once, and dismissing
        // it then idling finishes the screen.
        WXEntryActivity cancelled = fromWeChat(WXEntryActivity.class, resp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("登录失败，请重试"));
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());

        // the stand-in knows no WeChat account, so the code is refused
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "code-from-wechat";
        fromWeChat(WXEntryActivity.class, ok);
        // The OK code goes through a network exchange. The test waits for a MessageDialog other
        // than the first, whose message carries the refusal's errcode.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof dialog.MessageDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("40029"));
        assertFalse(com.zenrefen.tomatotimetracker.AccountHelper.isLoggedIn());
    }

    @Test
    public void legacyPurchaseScreenOpensFromTheConfigAndNothingUnlocksIt() throws Exception {
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment settings = (SettingsActivity.SettingsFragment) host.getSupportFragmentManager().findFragmentById(R.id.settings);
        // With buying switched off, the config call shows a progress dialog and then the server's
        // message, and no screen starts.
        server.setPurchase(false, 6f, "暂停购买");
        settings.onPreferenceTreeClick(settings.findPreference("purchase"));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        assertFalse(progress.isShowing());
        assertEquals("暂停购买", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        server.setPurchase(true, 6f, "");
        settings.onPreferenceTreeClick(settings.findPreference("purchase"));
        // peek leaves the intent queued, so getNextStartedActivity can still read it below.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), started.getComponent().getClassName());
        // The amount reaches PurchaseActivity through the static payAmount, and the float 6f
        // prints as "6.0" in the price text.
        assertEquals(6f, PurchaseActivity.payAmount, 0f);

        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, started).setup().get();
        assertEquals("¥6.0 ¥12", text(purchase, R.id.text_price));
        android.view.ViewGroup buttons = (android.view.ViewGroup) purchase.findViewById(R.id.text_price).getParent();
        buttons.getChildAt(2).performClick(); // Alipay
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        buttons.getChildAt(5).performClick(); // activation code
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.view.ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        // The code field is the first child of the first child of the dialog's custom panel.
        android.widget.EditText code = (android.widget.EditText) ((android.view.ViewGroup) custom.getChildAt(0)).getChildAt(0);
        code.setText("0123456789abcdef0123456789abcdef");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("激活失败，请与开发者联系", ShadowToast.getTextOfLatestToast());
        assertFalse(purchase.isFinishing());
        // containsValue(true) checks that the failed activation set no boolean preference in
        // tomatoPrefs to true.
        assertFalse(PreferenceStore.tomatoPrefs.getAll().containsValue(true));
    }

    @Test
    public void privacyAndAgreementPagesLoadTheirAssets() throws Exception {
        // Each row holds the type extra, the expected toolbar title, and the asset the WebView
        // should load.
        String[][] pages = {{"1", "隐私协议", "privacy2.html"}, {"2", "用户协议", "user_agreement.html"}};
        for (String[] page : pages) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", Integer.parseInt(page[0]));
            PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            assertEquals(page[1], ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals("file:///android_asset/" + page[2], shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
            // read() returns the first byte, or -1 at end of stream, so > 0 needs the asset to
            // exist with a nonzero first byte.
            assertTrue(activity.getAssets().open(page[2]).read() > 0);
        }
    }
}
