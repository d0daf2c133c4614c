// Stand-in for the Paytm pay channel, a billing service that can't be had here: the order result
// goes to the caller, and a payment asked of it answers unpaid.
package com.yy.mobile.framework.revenuesdk.paymethod;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;

public class PaytmPayMethod extends BasePayMethod {

    @Override
    public void requestPay(Activity act, long uid, String productId, String payload, boolean isSeniorEnhance,
                           IPayCallback<PurchaseInfo> callback) {
        callback.onPayStart();
        callback.onFail(-1, "unpaid: the Paytm stand-in takes no payment", null);
    }
}
