package com.quadavia.im.ui.me.redpacket.alipay;

/**
 * The server's answer to an Alipay order request: the signed order string to hand to
 * AliPayHelper.callAliPay.
 */
public class SignResult {
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
