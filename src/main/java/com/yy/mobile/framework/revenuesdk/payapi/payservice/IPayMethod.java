/*
 * Declares what the core asks of a pay channel: whether it can pay, starting a purchase,
 * subscription or subscription change, finishing and listing pending purchases, querying past
 * purchases and product details, and its paying state. Results arrive through IPayCallback or
 * IResult callbacks, and only the two boolean checks return directly. PayMethodFactory creates
 * each implementation with Class.newInstance, so an implementation needs a public no-argument
 * constructor, and one instance is kept per pay type.
 */
package com.yy.mobile.framework.revenuesdk.payapi.payservice;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.SkuDetailInfo;

import java.util.List;

/**
 * A pay channel. Each channel module implements it; PayMethodFactory finds it by class name.
 */
public interface IPayMethod {

    boolean isSupported(Activity act);

    void requestPay(Activity act, long uid, String productId, String payload, boolean isSeniorEnhance,
                    IPayCallback<PurchaseInfo> callback);

    void requestSubscription(Activity act, long uid, String productId, String payload, boolean isSeniorEnhance,
                             IPayCallback<PurchaseInfo> callback);

    /**
     * oldProductId and prorationMode correspond to the ChargeCurrencyReqParams fields of the same
     * names.
     */
    void updateSubscription(Activity act, long uid, String oldProductId, String productId, int prorationMode,
                            String payload, boolean isSeniorEnhance, IPayCallback<PurchaseInfo> callback);

    /**
     * Finishes (consumes) a purchase; callback may be null.
     */
    void doHangJob(PurchaseInfo info, IResult<String> callback);

    void hasHangPayJobs(Activity act, IResult<List<PurchaseInfo>> callback);

    void hasHangSubscribeJobs(Activity act, IResult<List<PurchaseInfo>> callback);

    void queryHistoryPurchaseBySkuType(Activity act, String skuType, IResult<List<PurchaseInfo>> callback);

    void queryHistoryPurchaseByProductId(String productId, IResult<PurchaseInfo> callback);

    void clearHangPayJob(Activity act, int type, IResult<PurchaseInfo> callback);

    void querySkuDetails(Activity act, List<String> skusList, String itemType, IResult<List<SkuDetailInfo>> callback);

    /**
     * PayMethodFactory keeps one instance per pay type, so this status belongs to the channel as a
     * whole, not to any single request.
     */
    boolean isPayingStatus();

    void onWxPayResult(int code, String msg);

    enum Status {
        NOT_SUPPORT(-2, "pay type not supported");

        private final int code;
        private final String message;

        Status(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
