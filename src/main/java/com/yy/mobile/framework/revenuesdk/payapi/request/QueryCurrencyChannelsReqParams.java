package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * Asks for the product list of the pay channels.
 */
public class QueryCurrencyChannelsReqParams extends RequestParams {
}
