/*
 * Immutable: four strings fixed at construction, read through getters. closeRiskEnhance is kept as
 * text, exactly as given, rather than parsed into a boolean.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

/**
 * An order: its id, the channel's pay data (payUrl) and the server's extra data.
 */
public class PayOrderResult {
    private final String orderId;
    private final String payUrl;
    private final String expand;
    private final String closeRiskEnhance;

    public PayOrderResult(String orderId, String payUrl, String expand, String closeRiskEnhance) {
        this.orderId = orderId;
        this.payUrl = payUrl;
        this.expand = expand;
        this.closeRiskEnhance = closeRiskEnhance;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getExpand() {
        return expand;
    }

    public String getCloseRiskEnhance() {
        return closeRiskEnhance;
    }
}
