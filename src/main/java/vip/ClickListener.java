/*
 * Handles taps on the VIP purchase screen by case number, sharing state through fields of
 * VIPObtainActivity. The plan and method taps store selectedType and payMethod, and the pay tap
 * reads them. Paying asks the server for an order of the chosen kind using the user's token, then
 * hands the order to the WeChat or Alipay SDK. A failure to create or send an order ends in a
 * toast.
 */
package vip;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.ui.purchaseactivity.AliPayOrder;
import com.zenrefen.tomatotimetracker.ui.purchaseactivity.WxPayOrder;
import com.zenrefen.tomatotimetracker.ui.vipobtain.VIPObtainActivity;

import java.util.Map;

import api.ServerApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import toast.ToastUtil;

/**
 * VIP screen actions by case number. 0: pay the chosen plan with the chosen method (the server makes
 * the order; WeChat answers through WXPayEntryActivity, Alipay through the activity's payHandler);
 * 1: choose the "一研为定" plan; 2: pay with WeChat.
 */
public class ClickListener implements View.OnClickListener {
    public final VIPObtainActivity activity;
    public final int caseNo;

    public ClickListener(VIPObtainActivity activity, int caseNo) {
        this.activity = activity;
        this.caseNo = caseNo;
    }

    @Override
    public void onClick(View v) {
        switch (caseNo) {
            case 0:
                pay();
                break;
            case 1:
                // Type 2 marks the second plan, and the pay tap sends it as the order's plan type.
                activity.highlightSellingItem(R.id.layout_selling_master);
                activity.selectedType = 2;
                break;
            case 2:
                // Method 1 is the only value that sends pay to WeChat.
                activity.selectPayMethod(1);
                activity.payMethod = 1;
                break;
        }
    }

    private void pay() {
        // The pay-check view is shown before the order request, so it stays up whether or not the
        // order succeeds.
        activity.showPayCheck = true;
        activity.payCheckView.setVisibility(View.VISIBLE);
        ServerApi api = ServerApi.create();
        String token = AccountHelper.getToken();
        // payMethod 1 takes the WeChat path, and any other value takes the Alipay path.
        if (activity.payMethod == 1) {
            // The last argument matches the method: 1 for WeChat here, 2 for Alipay below.
            api.createWxPayOrder(token, activity.selectedType, 1).enqueue(new Callback<Result<WxPayOrder>>() {
                @Override
                public void onResponse(Call<Result<WxPayOrder>> call, Response<Result<WxPayOrder>> response) {
                    // body() is null on a non-2xx HTTP reply, so that case reaches the same
                    // failure toast as an unsuccessful Result.
                    Result<WxPayOrder> result = response.body();
                    if (result == null || !result.isSuccessful()) {
                        ToastUtil.show("创建订单失败");
                        return;
                    }
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
                    // sendReq returns false when the request cannot be passed to WeChat. On
                    // success the payment answer arrives elsewhere, not in this callback.
                    if (!wxApi.sendReq(result.getData().toPayReq())) {
                        ToastUtil.show("无法打开微信支付");
                    }
                }

                @Override
                public void onFailure(Call<Result<WxPayOrder>> call, Throwable t) {
                    // This runs on network or conversion errors, before any reply is read.
                    ToastUtil.show("创建订单失败，请检查网络");
                }
            });
        } else {
            api.createAliPayOrder(token, activity.selectedType, 2).enqueue(new Callback<Result<AliPayOrder>>() {
                @Override
                public void onResponse(Call<Result<AliPayOrder>> call, Response<Result<AliPayOrder>> response) {
                    Result<AliPayOrder> result = response.body();
                    if (result == null || !result.isSuccessful()) {
                        ToastUtil.show("创建订单失败");
                        return;
                    }
                    final String orderInfo = result.getData().getOrderInfo();
                    // payV2 blocks until the payment ends, so it runs on its own thread. Its
                    // result map goes back to the activity as message 1 on payHandler.
                    new Thread(() -> {
                        Map<String, String> payResult = new PayTask(activity).payV2(orderInfo, true);
                        activity.payHandler.sendMessage(activity.payHandler.obtainMessage(1, payResult));
                    }).start();
                }

                @Override
                public void onFailure(Call<Result<AliPayOrder>> call, Throwable t) {
                    ToastUtil.show("创建订单失败，请检查网络");
                }
            });
        }
    }
}
