/*
 * Adds a coupon id to the shared request fields. It has a setter but no getter.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * Asks for the discount of a coupon the user holds.
 */
public class GetChargeCouponDiscountReqParams extends RequestParams {
    private String couponId;

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
}
