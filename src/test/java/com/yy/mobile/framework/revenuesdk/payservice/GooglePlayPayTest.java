package com.yy.mobile.framework.revenuesdk.payservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseStatusInfo;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;

import org.junit.Test;

import java.util.List;

public class GooglePlayPayTest extends ServiceTestBase {

    @Test
    public void unpaidPurchaseIsCancelled() {
        Recorder<String> recorder = pay("coins_60", PayType.GOOGLE_PLAY, 0);
        recorder.assertCalls("ORDER_START", "ORDER_SUCCESS", "PAY_START", "start", "PAY_CANCEL", "fail 1");
    }

    @Test
    public void paidPurchaseIsReportedConsumedAndCredited() {
        PushRecorder pushes = new PushRecorder();
        service.addPayListener(pushes);
        google.approveNextPurchase();
        Recorder<String> recorder = pay("coins_60", PayType.GOOGLE_PLAY, 0);
        recorder.assertCalls("ORDER_START", "ORDER_SUCCESS", "PAY_START", "start", "REPORT_START", "PAY_SUCCESS",
                "REPORT_SUCCESS", "success");

        Recorder<List<PurchaseInfo>> pending = new Recorder<>();
        service.hasHangPayJobs(act, PayType.GOOGLE_PLAY, pending);
        Recorder<List<PurchaseStatusInfo>> local = new Recorder<>();
        service.queryHangJobsByLocalCache(act, PayType.GOOGLE_PLAY, local);
        Recorder<MyBalanceResult> balance = new Recorder<>();
        service.queryMyBalance(params(new QueryCurrencyReqParams()), balance);
        idle();
        pending.assertCalls("fail -1");
        local.assertCalls("fail -1");
        assertEquals(Long.valueOf(60), balance.result.getBalances().get(1));
        assertEquals(1, pushes.messages.size());
        CurrencyChargeMessage charge = (CurrencyChargeMessage) pushes.messages.get(0);
        assertEquals(60, charge.amount);
        assertTrue(charge.orderId.startsWith("order_" + UID));
    }
}
