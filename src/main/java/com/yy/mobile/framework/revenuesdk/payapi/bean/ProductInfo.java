/*
 * Mutable; srcAmount is a double, for example 0.99, and cid an int.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * A product of the revenue server's catalogue.
 */
public class ProductInfo {
    public String productId;
    public int cid;
    public double srcAmount;
}
