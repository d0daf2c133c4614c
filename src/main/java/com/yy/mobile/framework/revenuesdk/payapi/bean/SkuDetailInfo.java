/*
 * Mutable; the price is a double and the type is free text.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * A product as the pay channel sells it.
 */
public class SkuDetailInfo {
    public String productId;
    public String type;
    public double price;
}
