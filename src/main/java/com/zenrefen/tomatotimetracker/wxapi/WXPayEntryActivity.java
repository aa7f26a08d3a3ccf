/*
 * Activity that receives the WeChat payment result through the SDK and reports it: success is
 * broadcast inside the app, while cancellation and other failures become toasts. It reuses the
 * login screen layout and closes itself after each response it receives.
 */
package com.zenrefen.tomatotimetracker.wxapi;

import toast.ToastUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenrefen.tomatotimetracker.R;

import util.StatusBarHelper;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper helper = new StatusBarHelper(this);
        helper.transparentStatusBar = true;
        helper.setContentLayout(R.layout.wx_entry_activity);
        StatusBarHelper.Result config = helper.apply();

        View mainView = findViewById(R.id.layout_main);
        int top = config.underStatusBar ? StatusBarHelper.getStatusBarHeight(this) : 0;
        mainView.setPadding(mainView.getPaddingLeft(), top, mainView.getPaddingRight(), 0);

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onReq(BaseReq req) {

    }

    @Override
    public final void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                int errCode = resp.errCode;
                // Code 0 counts as success; only receivers registered with this process's
                // LocalBroadcastManager for the refresh action are notified, so the broadcast
                // stays within the app.
                if (errCode == 0) {
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
                    manager.sendBroadcast(new Intent("com.zenrefen.tomatotimetracker.refresh.pay.status"));
                } else if (errCode == -2) {
                    ToastUtil.show("用户取消");
                } else {
                    ToastUtil.show("其它错误");
                }
                break;
        }
        // Runs for every response type, not only payments, so the activity closes whenever a
        // result is delivered.
        finish();
    }
}
