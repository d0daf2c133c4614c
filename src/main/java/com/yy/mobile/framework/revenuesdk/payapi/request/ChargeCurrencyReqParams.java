/*
 * Holds the order fields of a charge on top of the shared RequestParams fields: channel, amount,
 * product, pay type and subscription details. ReportPurchaseReqParams.clone copies only the
 * RequestParams part of one of these objects, while Companion.clone makes a shallow copy of the
 * whole object.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.payapi.PayType;

/**
 * An order of a product through a pay channel. Its context is the paying Activity.
 */
public class ChargeCurrencyReqParams extends RequestParams implements Cloneable {
    /**
     * A single static instance, so the copy helper is called as
     * ChargeCurrencyReqParams.Companion.clone(params).
     */
    public static final Companion Companion = new Companion();
    private String payChannel;
    private String payMethod;
    private double srcAmount;
    private String productId;
    private int cid;
    private PayType payType;
    private int subscriptionType;
    private String oldProductId;
    private int prorationMode;
    private String returnUrl;
    private String expand;

    @Override
    public Activity getContext() {
        // Narrows the inherited context, and throws ClassCastException when the context that was
        // set is not an Activity, such as an application context.
        return (Activity) super.getContext();
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public double getSrcAmount() {
        return srcAmount;
    }

    public void setSrcAmount(double srcAmount) {
        this.srcAmount = srcAmount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    /**
     * 0 a one-time purchase, 1 a subscription, 2 a subscription that replaces oldProductId.
     */
    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getOldProductId() {
        return oldProductId;
    }

    public void setOldProductId(String oldProductId) {
        this.oldProductId = oldProductId;
    }

    public int getProrationMode() {
        return prorationMode;
    }

    public void setProrationMode(int prorationMode) {
        this.prorationMode = prorationMode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public static final class Companion {

        /**
         * A copy of every field of params.
         */
        public ChargeCurrencyReqParams clone(ChargeCurrencyReqParams params) {
            try {
                // Object.clone copies fields shallowly, so the copy shares the context, callback,
                // token callback and PayType references with params. Only the primitive values
                // become independent, and the Strings are immutable in any case.
                return (ChargeCurrencyReqParams) params.clone();
            } catch (CloneNotSupportedException e) {
                // Cannot happen while the class implements Cloneable. Wrapping the exception keeps
                // the method free of a checked exception.
                throw new IllegalStateException(e);
            }
        }
    }
}
