/*
 * Each channel carries two fixed names sent with an order. For example, WECHAT_PAY gives channel
 * "Weixin" and method "WechatPay".
 */
package com.yy.mobile.framework.revenuesdk.payapi;

/**
 * The pay channels, with the channel and method names sent with an order.
 */
public enum PayType {
    GOOGLE_PLAY("Google", "GooglePlay"),
    WECHAT_PAY("Weixin", "WechatPay"),
    PAYTM_PAY("Paytm", "Paytm");

    private final String channel;
    private final String method;

    PayType(String channel, String method) {
        this.channel = channel;
        this.method = method;
    }

    public String getChannel() {
        return channel;
    }

    public String getMethod() {
        return method;
    }
}
