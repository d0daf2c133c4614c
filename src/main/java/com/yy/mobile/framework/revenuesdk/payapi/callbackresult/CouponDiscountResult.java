/*
 * Immutable: the id and the discount are fixed at construction. The discount is a whole int, so 15
 * means 15 and no fraction fits.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

/**
 * The discount, in percent, that a coupon gives on a recharge.
 */
public class CouponDiscountResult {
    private final String couponId;
    private final int discount;

    public CouponDiscountResult(String couponId, int discount) {
        this.couponId = couponId;
        this.discount = discount;
    }

    public String getCouponId() {
        return couponId;
    }

    public int getDiscount() {
        return discount;
    }
}
