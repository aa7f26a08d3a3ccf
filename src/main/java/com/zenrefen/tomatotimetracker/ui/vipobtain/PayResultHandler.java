/*
 * Turns a payment-result Message into a toast and, on success, a server re-query of membership
 * through the owning VIPObtainActivity; messages whose what is not 1 are ignored.
 */
package com.zenrefen.tomatotimetracker.ui.vipobtain;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenrefen.tomatotimetracker.ui.purchaseactivity.PayResult;

import toast.ToastUtil;

import java.util.Map;

public final class PayResultHandler extends Handler {
    
    private final VIPObtainActivity activity;
    
    public PayResultHandler(VIPObtainActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        //支付宝支付的回调消息
        if (msg.what == 1) {
            
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            payResult.getResult();
            
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {//结果回调为9000说明支付成功
                ToastUtil.show("支付成功");
                // Passing true tells the subscription query that it follows a completed payment;
                // nothing is queried if the user is not logged in.
                activity.loadSubscription(true);
            } else {
                ToastUtil.show("支付失败");
            }
        }
    }
}
