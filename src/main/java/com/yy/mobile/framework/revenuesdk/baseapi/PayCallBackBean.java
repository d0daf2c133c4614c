/*
 * An immutable snapshot of a purchase, handed to callbacks together with a status. Every field is
 * final and set once by the constructor, so reporting a new status means building a new bean.
 * Several string fields sit next to each other in the constructor, so callers must keep the
 * positional order. Callers of IResult must also accept a null bean: PurchaseStatusImpl passes
 * null in its callbacks.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

/**
 * What the caller learns of a purchase at each status.
 */
public class PayCallBackBean {
    public final String orderId;
    public final String productId;
    public final String gpOrderId;
    public final long requestTime;
    public final String chOrderId;
    public final String payload;
    public final String purchaseData;
    public final String purchaseSign;
    public final PurchaseStatus purchaseStatus;

    /**
     * The parameter order is orderId, productId, gpOrderId, requestTime, chOrderId, payload,
     * purchaseData, purchaseSign, status. Swapping two strings compiles without error.
     */
    public PayCallBackBean(String orderId, String productId, String gpOrderId, long requestTime,
                           String chOrderId, String payload, String purchaseData, String purchaseSign,
                           PurchaseStatus purchaseStatus) {
        this.orderId = orderId;
        this.productId = productId;
        this.gpOrderId = gpOrderId;
        this.requestTime = requestTime;
        this.chOrderId = chOrderId;
        this.payload = payload;
        this.purchaseData = purchaseData;
        this.purchaseSign = purchaseSign;
        this.purchaseStatus = purchaseStatus;
    }
}
