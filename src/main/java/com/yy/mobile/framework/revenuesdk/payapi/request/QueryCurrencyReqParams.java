package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * Asks for the product list or the balance.
 */
public class QueryCurrencyReqParams extends RequestParams {
}
