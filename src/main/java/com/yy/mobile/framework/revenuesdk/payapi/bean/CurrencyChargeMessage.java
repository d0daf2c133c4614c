/*
 * A plain mutable message; amount is a whole long and currencyType an int code.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * Pushed when a recharge is credited.
 */
public class CurrencyChargeMessage {
    public long uid;
    public String orderId;
    public String productId;
    public int currencyType;
    public long amount;
}
