/*
 * Covers WeChat, Paytm, failed orders and risk-control challenges on the same test base as the
 * Google Play tests. WeChat counts as available only when a package named com.tencent.mm is
 * installed in Robolectric's package manager. A WeChat payment ends only when onWxPayResult is
 * called. Each challenged order is preceded by setting the verify result on the RiskImpl instance.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.platform.riskcontrol.sdk.core.RiskImpl;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;

import org.junit.Test;

public class OtherChannelsTest extends ServiceTestBase {

    @Test
    public void wechatPaymentEndsWithTheWechatAppsAnswer() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With the package installed, payment waits at start. A result of 0 gives success, then
        // PAY_SUCCESS, and credits 60 coins; a result of -3 gives PAY_FAIL and a failure carrying
        // that same code.
        shadowOf(act.getPackageManager()).installPackage(wechat);
        Recorder<String> paid = pay("coins_60", PayType.WECHAT_PAY, 0);
        paid.assertCalls("ORDER_START", "ORDER_SUCCESS", "PAY_START", "start");
        assertTrue(service.isPayingStatus(PayType.WECHAT_PAY));
        // onWxPayResult delivers its callbacks and clears the paying flag without idling.
        service.onWxPayResult(0, "ok");
        paid.assertCalls("ORDER_START", "ORDER_SUCCESS", "PAY_START", "start", "success", "PAY_SUCCESS");
        assertFalse(service.isPayingStatus(PayType.WECHAT_PAY));
        Recorder<MyBalanceResult> balance = new Recorder<>();
        service.queryMyBalance(params(new QueryCurrencyReqParams()), balance);
        idle();
        assertEquals(Long.valueOf(60), balance.result.getBalances().get(1));

        Recorder<String> refused = pay("coins_60", PayType.WECHAT_PAY, 0);
        service.onWxPayResult(-3, "cancelled in WeChat");
        refused.assertCalls("ORDER_START", "ORDER_SUCCESS", "PAY_START", "start", "PAY_FAIL", "fail -3");
    }

    /**
     * Without the WeChat package, pay fails with -2 before any ORDER_START.
     */
    @Test
    public void wechatWithoutTheWechatAppIsNotSupported() {
        assertFalse(service.isSupported(act, PayType.WECHAT_PAY));
        pay("coins_60", PayType.WECHAT_PAY, 0).assertCalls("fail -2");
    }

    /**
     * orderWithProductInfo stops after ordering and hands the order back to the caller, with an id
     * starting with order_ and the user id.
     */
    @Test
    public void paytmHandsTheOrderToTheCaller() {
        Recorder<PayOrderResult> ordered = new Recorder<>();
        service.orderWithProductInfo(act, params(new ChargeCurrencyReqParams()), product("coins_300"),
                PayType.PAYTM_PAY, "page", ordered);
        idle();
        ordered.assertCalls("ORDER_START", "success");
        assertTrue(ordered.result.getOrderId().startsWith("order_" + UID));
    }

    /**
     * An unknown product fails the order with -1, while a server failure is passed through with
     * its own code, -99.
     */
    @Test
    public void aFailedOrderEndsInOrderFail() {
        pay("no_such_product", PayType.GOOGLE_PLAY, 0).assertCalls("ORDER_START", "ORDER_FAIL", "fail -1");
        server.failNextRequests(1, -99, "network down");
        pay("coins_60", PayType.GOOGLE_PLAY, 0).assertCalls("ORDER_START", "ORDER_FAIL", "fail -99");
    }

    /**
     * A challenged order goes on only when verification gives a non-null result with code 0; it
     * then cancels in the channel because no purchase was approved. Codes -1 and -3 instead end
     * the order with -711 and -713 before any payment step.
     */
    @Test
    public void aChallengedOrderGoesOnOnlyWhenVerified() {
        server.challengeOrdersOf("coins_60");
        RiskImpl.getRiskImpl().setVerifyResult("verified", 0);
        pay("coins_60", PayType.GOOGLE_PLAY, 0).assertCalls("ORDER_START", "ORDER_SUCCESS", "PAY_START", "start",
                "PAY_CANCEL", "fail 1");

        server.challengeOrdersOf("coins_300");
        RiskImpl.getRiskImpl().setVerifyResult(null, -1);
        pay("coins_300", PayType.GOOGLE_PLAY, 0).assertCalls("ORDER_START", "fail -711");
        server.challengeOrdersOf("vip_month");
        RiskImpl.getRiskImpl().setVerifyResult(null, -3);
        pay("vip_month", PayType.GOOGLE_PLAY, 0).assertCalls("ORDER_START", "fail -713");
        // Leaves the verifier set to (null, -1) when the test ends.
        RiskImpl.getRiskImpl().setVerifyResult(null, -1);
    }
}
