package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * Asks for the user's recharge history.
 */
public class QueryRechargeHistoryReqParams extends RequestParams {
}
