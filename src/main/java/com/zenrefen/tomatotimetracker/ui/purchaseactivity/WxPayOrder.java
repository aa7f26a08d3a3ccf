/*
 * Gson fills these fields from the server's order JSON, and toPayReq copies them one to one into
 * the WeChat SDK request.
 */
package com.zenrefen.tomatotimetracker.ui.purchaseactivity;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelpay.PayReq;

/** A WeChat Pay order from the app server, handed to WeChat as a PayReq. */
@Keep
public class WxPayOrder {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    /**
     * package is a Java keyword, so the JSON key is mapped onto packageValue.
     */
    @SerializedName("package")
    public String packageValue;
    public String sign;

    public PayReq toPayReq() {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = packageValue;
        req.sign = sign;
        return req;
    }
}
