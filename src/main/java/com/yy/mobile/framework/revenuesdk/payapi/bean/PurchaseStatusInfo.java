/*
 * A mutable record that PurchaseStatusImpl writes to JSON and parses back; an unset uid and status
 * stay 0.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * The local record of a purchase's status.
 */
public class PurchaseStatusInfo {
    public long uid;
    public int status;
    public String chorderid;
    public String productId;
    public String orderId;
    public String purchaseData;
    public String purchaseSign;
}
