/*
 * Carries one channel purchase to report: its data and sign strings, order and product ids, the
 * channel object and pay type that produced it, and its PurchaseInfo. The shared request fields
 * can be filled in at once by clone from a charge request.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.payservice.IPayMethod;

import java.lang.reflect.Field;

/**
 * Reports a channel's purchase (data and sign) to the revenue server.
 */
public class ReportPurchaseReqParams extends RequestParams {
    private String data;
    private String sign;
    private String orderId;
    private String productid;
    private IPayMethod payMethod;
    private PayType payType;
    private int subscriptionType;
    private PurchaseInfo purchaseInfo;

    /**
     * Takes the fields every request shares from the order's params.
     */
    public void clone(ChargeCurrencyReqParams params) {
        try {
            // Copies every field declared on RequestParams itself from params into this object,
            // private ones included. Fields declared on ChargeCurrencyReqParams, such as its
            // productId, are not copied, and references like the context and callback end up
            // shared. Call this before setting any RequestParams field here, because it overwrites
            // all of them.
            for (Field field : RequestParams.class.getDeclaredFields()) {
                // The fields are private to RequestParams, so each one must be made accessible
                // before get and set.
                field.setAccessible(true);
                field.set(this, field.get(params));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public IPayMethod getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(IPayMethod payMethod) {
        this.payMethod = payMethod;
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

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
