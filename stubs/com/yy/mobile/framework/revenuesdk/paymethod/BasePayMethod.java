// Part of the pay channel stand-ins (stubs/): what a channel answers for the services it lacks.
package com.yy.mobile.framework.revenuesdk.paymethod;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.SkuDetailInfo;
import com.yy.mobile.framework.revenuesdk.payapi.payservice.IPayMethod;

import java.util.List;

public abstract class BasePayMethod implements IPayMethod {

    static void notSupported(IResult<?> callback) {
        if (callback != null) {
            callback.onFail(Status.NOT_SUPPORT.getCode(), Status.NOT_SUPPORT.getMessage(), null);
        }
    }

    @Override
    public boolean isSupported(Activity act) {
        return true;
    }

    @Override
    public void requestSubscription(Activity act, long uid, String productId, String payload, boolean isSeniorEnhance,
                                    IPayCallback<PurchaseInfo> callback) {
        notSupported(callback);
    }

    @Override
    public void updateSubscription(Activity act, long uid, String oldProductId, String productId, int prorationMode,
                                   String payload, boolean isSeniorEnhance, IPayCallback<PurchaseInfo> callback) {
        notSupported(callback);
    }

    @Override
    public void doHangJob(PurchaseInfo info, IResult<String> callback) {
        notSupported(callback);
    }

    @Override
    public void hasHangPayJobs(Activity act, IResult<List<PurchaseInfo>> callback) {
        notSupported(callback);
    }

    @Override
    public void hasHangSubscribeJobs(Activity act, IResult<List<PurchaseInfo>> callback) {
        notSupported(callback);
    }

    @Override
    public void queryHistoryPurchaseBySkuType(Activity act, String skuType, IResult<List<PurchaseInfo>> callback) {
        notSupported(callback);
    }

    @Override
    public void queryHistoryPurchaseByProductId(String productId, IResult<PurchaseInfo> callback) {
        notSupported(callback);
    }

    @Override
    public void clearHangPayJob(Activity act, int type, IResult<PurchaseInfo> callback) {
        notSupported(callback);
    }

    @Override
    public void querySkuDetails(Activity act, List<String> skusList, String itemType,
                                IResult<List<SkuDetailInfo>> callback) {
        notSupported(callback);
    }

    @Override
    public boolean isPayingStatus() {
        return false;
    }

    @Override
    public void onWxPayResult(int code, String msg) {
    }
}
