/*
 * The contract of the pay service. It covers catalogue queries by request, local file or channel,
 * and payment by product info or by product id. It also covers resuming payments that did not
 * finish, the channel's result hook, reporter and country settings, direct channel purchase and
 * subscription, and consumption. Results always come back through IResult or IPayCallback rather
 * than return values, except for the two boolean queries.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

import android.app.Activity;
import android.content.Context;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseStatusInfo;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.reporter.IPayReporter;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyChannelsReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;

import java.util.List;

/**
 * The pay service of the SDK.
 */
public interface IAppPayService {

    /**
     * The pageId is the caller's page that groups this query.
     */
    void queryProductList(QueryCurrencyReqParams params, String pageId, IResult<ProductListResult> callback);

    /**
     * Reads the product list from a named local file through the given context.
     */
    void queryLocalProductList(String fileName, Context context, IResult<ProductListResult> callback);

    void queryProductListChannels(QueryCurrencyChannelsReqParams params, IResult<ProductListResult> callback);

    void payWithProductInfo(Activity act, ChargeCurrencyReqParams params, ProductInfo product, PayType payType,
                            String pageId, IPayCallback<String> callback);

    /**
     * This overload adds retry count, retry interval and timeout as ints, the last two in
     * milliseconds.
     */
    void payWithProductInfo(Activity act, ChargeCurrencyReqParams params, ProductInfo product, PayType payType,
                            int retryCount, int intervalMs, int timeOutMs, String pageId, IPayCallback<String> callback);

    /**
     * It takes the login fields directly, with a boxed uid, together with an IToken that can
     * supply a fresh token.
     */
    void hasHangPayJobAndDoHangPayJob(Activity act, PayType payType, String productId, Long uid, String token,
                                      int useChannel, int currencyType, int subscriptionType, IToken tokenCallback,
                                      IResult<String> callback);

    /**
     * The payload string travels with the order.
     */
    void payWithProductId(Activity act, ProductInfo info, ChargeCurrencyReqParams params, String payload,
                          PayType payType, int retryCount, int intervalMs, int timeOutMs, IPayCallback<String> callback);

    /**
     * Returns a boolean and also reports a list of PurchaseStatusInfo, the record type kept by
     * PurchaseStatusImpl.
     */
    boolean doHangJobsByLocalCache(Activity act, PayType payType, IResult<List<PurchaseStatusInfo>> iResult);

    boolean isPayingStatus(PayType payType);

    /**
     * The app calls this with the channel app's answer code and message. The example passes 0 for
     * paid.
     */
    void onWxPayResult(int code, String msg);

    void registerPayReporter(IPayReporter iReporter);

    void setCountryCode(String countryCode);

    /**
     * A direct channel purchase whose callback yields the channel's PurchaseInfo.
     */
    void requestPay(Activity act, PayType payType, String productId, String payload, boolean isSeniorEnhance,
                    IPayCallback<PurchaseInfo> callback);

    void requestSubscription(Activity act, PayType payType, String productId, String payload, boolean isSeniorEnhance,
                             IPayCallback<PurchaseInfo> callback);

    /**
     * Consumes a purchase identified by its PurchaseInfo.
     */
    void consumeProduct(PayType payType, PurchaseInfo info, IResult<String> result);
}
