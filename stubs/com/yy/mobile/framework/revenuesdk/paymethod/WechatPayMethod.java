// Stand-in for the WeChat pay channel, a billing service that can't be had here. A payment waits
// for the WeChat app's answer, which the app hands on through onWxPayResult: 0 is paid, any other
// code fails with that code. Like the real channel it needs the WeChat app installed, and its backend
// tells the revenue server of each payment it takes.
package com.yy.mobile.framework.revenuesdk.paymethod;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.server.RevenueServer;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayMethod extends BasePayMethod {
    private IPayCallback<PurchaseInfo> payingCallback;
    private String payingData;
    private String payingPayload;

    @Override
    public boolean isSupported(Activity act) {
        try {
            act.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void requestPay(Activity act, long uid, String productId, String payload, boolean isSeniorEnhance,
                           IPayCallback<PurchaseInfo> callback) {
        try {
            payingData = new JSONObject().put("productId", productId).put("developerPayload", payload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        payingPayload = payload;
        payingCallback = callback;
        callback.onPayStart();
    }

    @Override
    public boolean isPayingStatus() {
        return payingCallback != null;
    }

    @Override
    public void onWxPayResult(int code, String msg) {
        IPayCallback<PurchaseInfo> callback = payingCallback;
        if (callback == null) {
            return;
        }
        payingCallback = null;
        if (code == 0) {
            RevenueServer.onChannelPaid(payingPayload);
            callback.onSuccess(new PurchaseInfo(payingData, ""), null);
        } else {
            callback.onFail(code, msg, null);
        }
    }
}
