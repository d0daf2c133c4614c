/*
 * A mutable pair of purchase data and signature, both public, passed to consumeProduct.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * A channel's purchase: its data and the channel's signature of it.
 */
public class PurchaseInfo {
    public String data;
    public String signature;

    public PurchaseInfo(String data, String signature) {
        this.data = data;
        this.signature = signature;
    }
}
