/*
 * A plain mutable message with uid and order id.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * Pushed to have the app confirm a consumption.
 */
public class ConsumeConfirmMessage {
    public long uid;
    public String orderId;
}
