/*
 * Holds the coupon ids RevenueService parses for command 1047, in the server's order, and keeps
 * the given list itself.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

import java.util.List;

/**
 * The coupons the user holds.
 */
public class UserCouponStoreResult {
    private final List<String> couponIds;

    public UserCouponStoreResult(List<String> couponIds) {
        this.couponIds = couponIds;
    }

    public List<String> getCouponIds() {
        return couponIds;
    }
}
