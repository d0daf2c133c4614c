package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * Asks whether the user has recharged, for the first-charge activity.
 */
public class GetHasChargeInActivityReqParams extends RequestParams {
}
