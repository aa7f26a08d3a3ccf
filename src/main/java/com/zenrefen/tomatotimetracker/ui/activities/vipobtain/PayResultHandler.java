/*
 * Turns a payment result message into feedback on the activity. Only messages whose what is 1 are
 * read, with msg.obj cast to a Map and wrapped in a PayResult. Status "9000" toasts success and
 * re-fetches VIP status with toasts on; any other status toasts failure.
 */
package com.zenrefen.tomatotimetracker.ui.activities.vipobtain;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenrefen.tomatotimetracker.ui.activities.purchaseactivity.PayResult;

import toast.ToastUtil;

import java.util.Map;

public final class PayResultHandler extends Handler {
    public final VIPObtainActivity activity;

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            PayResult payResult = new PayResult((Map) msg.obj);
            payResult.getResult();
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                ToastUtil.show("支付成功");
                this.activity.fetchVipStatus(true);
            } else {
                ToastUtil.show("支付失败");
            }
        }
    }

    public PayResultHandler(VIPObtainActivity activity) {
        super();
        this.activity = activity;
    }
}
