/*
 * A plain mutable message with uid and order id.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * Pushed when crediting an order is delayed.
 */
public class AccountDelayMessage {
    public long uid;
    public String orderId;
}
