package com.zenrefen.tomatotimetracker.ui.purchaseactivity;

import androidx.annotation.Keep;

import d6.b_2;

@Keep
public class AliPayOrder {

    @b_2("orderInfo")
    private String orderInfo;

    @b_2("tradeNo")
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
