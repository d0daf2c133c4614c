package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * Claims the coupons on offer into the user's coupon store.
 */
public class GetUserCouponStoreParams extends RequestParams {
}
