/*
 * Gson model for a payment order response holding order info and a trade number. @SerializedName
 * fixes the JSON keys, and @Keep keeps shrinking from renaming the fields so the mapping still
 * works.
 */
package com.zenrefen.tomatotimetracker.ui.purchaseactivity;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AliPayOrder {

    @SerializedName("orderInfo")
    private String orderInfo;

    @SerializedName("tradeNo")
    private String tradeNo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

}
