/*
 * Activity that the WeChat SDK opens with a login result. onCreate lays out the screen under a
 * transparent status bar, creates a loading dialog and lets the SDK parse the launching intent,
 * which calls back into onResp. A successful authorization code is exchanged for an access token
 * through an asynchronous HTTP call whose callback receives this activity. Failures go to
 * showResultDialog, which closes the loading dialog and shows a message whose dismissal is handled
 * by a result listener.
 */
package com.zenrefen.tomatotimetracker.wxapi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.server.ServerHost;
import com.zenrefen.tomatotimetracker.ui.LoadingDialog;

import dialog.MessageDialog;

import util.StatusBarHelper;

import wechat.ResultDismissListener;
import wechat.TokenCallback;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    public LoadingDialog loadingDialog;

    public IWXAPI api;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper helper = new StatusBarHelper(this);
        helper.transparentStatusBar = true;
        helper.setContentLayout(R.layout.wx_entry_activity);
        StatusBarHelper.Result config = helper.apply();

        View mainView = findViewById(R.id.layout_main);
        // Content sits under the status bar only when the helper reports so; the top padding is
        // then the bar height to keep the layout below it, otherwise zero.
        int top = config.underStatusBar ? StatusBarHelper.getStatusBarHeight(this) : 0;
        mainView.setPadding(mainView.getPaddingLeft(), top, mainView.getPaddingRight(), 0);

        loadingDialog = LoadingDialog.create(this);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Dispatches the result carried by the launch intent to onReq or onResp on this handler,
        // so loadingDialog must already exist by this point.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
    }

    @Override
    public final void onResp(BaseResp baseResp) {
        // Only login responses are handled; any other type passes through without action and the
        // activity stays open.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    //发送成功
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                    String code = sendAuthResp.code;

                    //根据code获取access_token
                    String access_token_url = "https://api.weixin.qq.com/sns/oauth2/access_token";
                    FormBody formBody = new FormBody.Builder()
                            .add("appid", "YOUR_WX_APP_ID")
                            .add("secret", "YOUR_WX_APP_SECRET")
                            .add("code", code)
                            .add("grant_type", "authorization_code")
                            .build();
                    // enqueue runs the request off the main thread and returns at once; the token
                    // result is processed in the callback.
                    new OkHttpClient().newCall(new Request.Builder().url(ServerHost.url(access_token_url)).post(formBody).build()).enqueue(new TokenCallback(this));
                } else {
                    showResultDialog("登录失败，请重试\n"
                            + "resp.errCode:"+baseResp.errCode
                            + ",resp.errStr:"+baseResp.errStr);
                }
                break;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        loadingDialog.dismiss();

    }

    public final void showResultDialog(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A null or empty message falls back to the generic retry text.
        if (TextUtils.isEmpty(message)) {
            message = "登录失败，请重试";
        }
        MessageDialog dialog = new MessageDialog(this, message);
        dialog.show();
        dialog.setOnDismissListener(new ResultDismissListener(this));
    }

}
