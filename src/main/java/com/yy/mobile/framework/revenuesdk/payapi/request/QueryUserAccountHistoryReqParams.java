package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * Asks for the user's account history.
 */
public class QueryUserAccountHistoryReqParams extends RequestParams {
}
