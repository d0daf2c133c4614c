/*
 * Drives the pay service end to end through the Google Play channel, using the google and server
 * objects that ServiceTestBase provides and the tests steer. Each test checks the ordered callback
 * names a Recorder saw, along with the balances, pushes and reporter events that follow. Most
 * tests first call google.approveNextPurchase() so the next channel purchase succeeds, then run
 * queued work with idle() or idleFor() before asserting. The helpers buyWithoutReport and
 * doHangJob split a purchase from its report, so the hang-job calls have a pending purchase to
 * find. Balances are read under currency type 1, where coins_60 credits 60 and coins_300 credits
 * 300.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.HiidoReport;

import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.PurchaseStatusImpl;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseStatusInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.SkuDetailInfo;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.reporter.IPayReporter;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.DoHangPayJobReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GooglePlayPayTest extends ServiceTestBase {

    /**
     * With no approval queued, the channel purchase ends as a cancel: the order succeeds, then
     * PAY_CANCEL follows and the call fails with code 1.
     */
    @Test
    public void unpaidPurchaseIsCancelled() {
        Recorder<String> recorder = pay("coins_60", PayType.GOOGLE_PLAY, 0);
        recorder.assertCalls("ORDER_START", "ORDER_SUCCESS", "PAY_START", "start", "PAY_CANCEL", "fail 1");
    }

    /**
     * After a successful pay, nothing is left pending in the channel or the local cache (both
     * lookups fail with -1). The balance shows the 60 coins, and exactly one push arrives: a
     * CurrencyChargeMessage of 60 whose order id starts with order_ and the user id.
     */
    @Test
    public void paidPurchaseIsReportedConsumedAndCredited() {
        PushRecorder pushes = new PushRecorder();
        service.addPayListener(pushes);
        google.approveNextPurchase();
        Recorder<String> recorder = pay("coins_60", PayType.GOOGLE_PLAY, 0);
        // REPORT_START comes before PAY_SUCCESS, and REPORT_SUCCESS comes before the final success
        // callback.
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

    /**
     * A purchase straight through the channel, left pending as no report follows.
     */
    PurchaseInfo buyWithoutReport(String productId) {
        google.approveNextPurchase();
        Recorder<PurchaseInfo> bought = new Recorder<>();
        service.requestPay(act, PayType.GOOGLE_PLAY, productId, "{}", true, bought);
        // requestPay marks the channel as paying at once, before idle() runs the queued work, and
        // the flag is clear again once the purchase has finished.
        assertTrue(service.isPayingStatus(PayType.GOOGLE_PLAY));
        idle();
        bought.assertCalls("start", "success");
        assertFalse(service.isPayingStatus(PayType.GOOGLE_PLAY));
        return bought.result;
    }

    /**
     * Wraps the purchase in ReportPurchaseReqParams and passes it to doHangJob. It returns the
     * recorder without idling, so the caller decides when queued work runs. A null purchase is
     * allowed and fails at once.
     */
    Recorder<String> doHangJob(PurchaseInfo purchase) {
        ReportPurchaseReqParams report = params(new ReportPurchaseReqParams());
        report.setPurchaseInfo(purchase);
        Recorder<String> recorder = new Recorder<>();
        service.doHangJob(act, report, PayType.GOOGLE_PLAY, recorder);
        return recorder;
    }

    /**
     * payWithProductId skips ordering: the callback sequence starts at PAY_START. The reporter
     * sees onRequestPay through onDoHangJob in exactly the listed order.
     */
    @Test
    public void payWithProductIdPaysAndReportsWithoutAnOrder() {
        google.approveNextPurchase();
        ChargeCurrencyReqParams params = params(new ChargeCurrencyReqParams());
        params.setProductId("coins_300");
        Recorder<String> recorder = new Recorder<>();
        service.payWithProductId(act, product("coins_300"), params, "{\"chOrderId\":\"app_1\"}",
                PayType.GOOGLE_PLAY, recorder);
        idle();
        recorder.assertCalls("PAY_START", "start", "REPORT_START", "PAY_SUCCESS", "REPORT_SUCCESS", "success");
        assertEquals(Arrays.asList("onRequestPay", "onPayStart", "onPayResult", "onPurchaseReportResult",
                "onPurchaseSummaryResult", "onDoHangJob"),
                events.stream().map(event -> event.get("event")).collect(Collectors.toList()));
    }

    /**
     * A subscription is bought directly, another through pay() with type 1 (coin products use 0),
     * and an upgrade from vip_month to vip_year is made with subscriptionType 2; all of these go
     * through the channel's subscription calls.
     */
    @Test
    public void subscriptionsGoToTheChannelsSubscriptionCalls() {
        Recorder<PurchaseInfo> subscribed = new Recorder<>();
        google.approveNextPurchase();
        service.requestSubscription(act, PayType.GOOGLE_PLAY, "vip_month", "{}", true, subscribed);
        idle();
        subscribed.assertCalls("start", "success");
        google.reset();

        google.approveNextPurchase();
        pay("vip_month", PayType.GOOGLE_PLAY, 1).assertCalls("ORDER_START", "ORDER_SUCCESS", "PAY_START", "start",
                "REPORT_START", "PAY_SUCCESS", "REPORT_SUCCESS", "success");
        ChargeCurrencyReqParams upgrade = params(new ChargeCurrencyReqParams());
        upgrade.setSubscriptionType(2);
        upgrade.setOldProductId("vip_month");
        google.approveNextPurchase();
        // The upgrade's own callbacks are not checked; the outcome is judged by what the channel
        // still holds afterwards.
        service.payWithProductInfo(act, upgrade, product("vip_year"), PayType.GOOGLE_PLAY, "page", new Recorder<>());
        idle();
        Recorder<List<PurchaseInfo>> subscriptions = new Recorder<>();
        service.hasHangSubscribeJobs(act, PayType.GOOGLE_PLAY, subscriptions);
        // Exactly one pending subscription remains and its data names vip_year, while no one-time
        // purchase is pending.
        assertEquals(1, subscriptions.result.size());
        assertTrue(subscriptions.result.get(0).data.contains("vip_year"));
        Recorder<PurchaseInfo> oneTime = new Recorder<>();
        service.hasHangPayJob(act, PayType.GOOGLE_PLAY, oneTime);
        oneTime.assertCalls("fail -1");
    }

    /**
     * Three purchases left unreported are each reported through a different hang-job call.
     * Afterwards nothing is pending and the balance is 60 + 60 + 300 = 420.
     */
    @Test
    public void hangJobsReportThePendingPurchases() {
        PurchaseInfo first = buyWithoutReport("coins_60");
        Recorder<PurchaseInfo> found = new Recorder<>();
        // hasHangPayJob answers without idling, with the same purchase data that was just bought.
        service.hasHangPayJob(act, PayType.GOOGLE_PLAY, found);
        assertEquals(first.data, found.result.data);
        Recorder<String> reported = doHangJob(found.result);
        idle();
        reported.assertCalls("success");

        buyWithoutReport("coins_60");
        Recorder<String> byPay = new Recorder<>();
        // Finds the pending coins_60 purchase by product id and user and reports it in a single
        // call.
        service.hasHangPayJobAndDoHangPayJob(act, PayType.GOOGLE_PLAY, "coins_60", UID, "token", 0, 1, 0, null, byPay);
        idle();
        byPay.assertCalls("success");

        buyWithoutReport("coins_300");
        DoHangPayJobReqParams byProduct = params(new DoHangPayJobReqParams());
        byProduct.setProductId("coins_300");
        byProduct.setPackageName(act.getPackageName());
        Recorder<String> byProductId = new Recorder<>();
        // The product id and package name select which pending purchase is reported.
        service.doHangJobByProductId(act, byProduct, PayType.GOOGLE_PLAY, 0, 0, 0, byProductId);
        idle();
        byProductId.assertCalls("success");

        Recorder<PurchaseInfo> none = new Recorder<>();
        service.hasHangPayJob(act, PayType.GOOGLE_PLAY, none);
        none.assertCalls("fail -1");
        Recorder<MyBalanceResult> balance = new Recorder<>();
        service.queryMyBalance(params(new QueryCurrencyReqParams()), balance);
        idle();
        assertEquals(Long.valueOf(420), balance.result.getBalances().get(1));
    }

    /**
     * Each call fails with -1 before any queued work runs: a null purchase, a report on
     * WECHAT_PAY, and the combined find-and-report call on PAYTM_PAY.
     */
    @Test
    public void hangJobsFailWithoutAPurchaseOrAChannel() {
        Recorder<String> noPurchase = doHangJob(null);
        Recorder<String> noChannel = new Recorder<>();
        ReportPurchaseReqParams report = params(new ReportPurchaseReqParams());
        report.setPurchaseInfo(new PurchaseInfo("{}", ""));
        service.doHangJob(act, report, PayType.WECHAT_PAY, noChannel);
        Recorder<String> notPaytm = new Recorder<>();
        service.hasHangPayJobAndDoHangPayJob(act, PayType.PAYTM_PAY, "coins_60", UID, "token", 0, 1, 0, null, notPaytm);
        noPurchase.assertCalls("fail -1");
        noChannel.assertCalls("fail -1");
        notPaytm.assertCalls("fail -1");
    }

    /**
     * pay() has already reported the vip_month subscription, yet it is still listed as pending.
     * Reporting it again fails with -20 and consumes it, so a second lookup finds nothing.
     */
    @Test
    public void aReportOfAnAlreadyReportedPurchaseConsumesIt() {
        google.approveNextPurchase();
        pay("vip_month", PayType.GOOGLE_PLAY, 1);
        Recorder<PurchaseInfo> subscription = new Recorder<>();
        service.hasHangSubscribeJob(act, PayType.GOOGLE_PLAY, subscription);
        Recorder<String> again = doHangJob(subscription.result);
        idle();
        again.assertCalls("fail -20");
        Recorder<PurchaseInfo> left = new Recorder<>();
        service.hasHangSubscribeJob(act, PayType.GOOGLE_PLAY, left);
        left.assertCalls("fail -1");
    }

    /**
     * A report with a forged signature is rejected and resent. No callback has fired at 50 × 5000
     * − 1 = 249999 ms, and the -3 failure lands at exactly 250000 ms.
     */
    @Test
    public void aRejectedReportIsResentFiftyTimesFiveSecondsApart() {
        PurchaseInfo purchase = buyWithoutReport("coins_60");
        Recorder<String> rejected = doHangJob(new PurchaseInfo(purchase.data, "forged"));
        idleFor(50 * 5000 - 1);
        rejected.assertCalls();
        idleFor(1);
        rejected.assertCalls("fail -3");
    }

    /**
     * clearHangJob hands back the first-bought pending purchase and removes it. Consuming the
     * second purchase succeeds once and then fails with -1, after which nothing is left to clear.
     */
    @Test
    public void clearHangJobAndConsumeProductFinishPurchases() {
        PurchaseInfo first = buyWithoutReport("coins_60");
        PurchaseInfo second = buyWithoutReport("coins_300");
        Recorder<PurchaseInfo> cleared = new Recorder<>();
        service.clearHangJob(act, PayType.GOOGLE_PLAY, 0, cleared);
        assertEquals(first.data, cleared.result.data);
        Recorder<String> consumed = new Recorder<>();
        service.consumeProduct(PayType.GOOGLE_PLAY, second, consumed);
        service.consumeProduct(PayType.GOOGLE_PLAY, second, consumed);
        idle();
        consumed.assertCalls("success", "fail -1");
        Recorder<PurchaseInfo> none = new Recorder<>();
        service.clearHangJob(act, PayType.GOOGLE_PLAY, 0, none);
        none.assertCalls("fail -1");
    }

    @Test
    public void localCacheJobsFindAPurchaseWhoseReportWasLost() {
        google.approveNextPurchase();
        Recorder<String> lost = new Recorder<>();
        service.payWithProductInfo(act, params(new ChargeCurrencyReqParams()), product("coins_60"),
                PayType.GOOGLE_PLAY, "page", lost);
        // Dropping the next request loses the report, so the callbacks stop at PAY_SUCCESS and the
        // purchase stays in the local cache.
        server.dropNextRequests(1);
        idle();
        lost.assertCalls("ORDER_START", "ORDER_SUCCESS", "PAY_START", "start", "REPORT_START", "PAY_SUCCESS");

        service.payWithProductInfo(act, params(new ChargeCurrencyReqParams()), product("coins_300"),
                PayType.GOOGLE_PLAY, "page", new Recorder<>());
        // Only one main-looper task runs for the coins_300 purchase, and its cache record is
        // expected to stand at ORDER_SUCCESS with a channel order id of ch_ followed by the order
        // id.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Recorder<List<PurchaseStatusInfo>> local = new Recorder<>();
        service.queryHangJobsByLocalCache(act, PayType.GOOGLE_PLAY, local);
        idle();
        // toMap keys the records by product id, so this step relies on there being one cache
        // record per product.
        Map<String, PurchaseStatusInfo> records = local.result.stream()
                .collect(Collectors.toMap(record -> record.productId, record -> record));
        PurchaseStatusInfo ordered = records.get("coins_300");
        assertEquals(PurchaseStatus.ORDER_SUCCESS.getCode(), ordered.status);
        assertEquals("ch_" + ordered.orderId, ordered.chorderid);
        PurchaseStatusInfo paid = records.get("coins_60");
        assertEquals(PurchaseStatus.PAY_SUCCESS.getCode(), paid.status);

        // The cached purchase data, signature, product and order id rebuild the report. A
        // successful doHangJobByLocalCache deletes the cache record, so readPurchaseStatus then
        // fails with -1.
        ReportPurchaseReqParams report = params(new ReportPurchaseReqParams());
        report.setProductid(paid.productId);
        report.setOrderId(paid.orderId);
        report.setPayType(PayType.GOOGLE_PLAY);
        report.setPurchaseInfo(new PurchaseInfo(paid.purchaseData, paid.purchaseSign));
        Recorder<String> reported = new Recorder<>();
        service.doHangJobByLocalCache(act, report, reported);
        idle();
        reported.assertCalls("success");
        Recorder<PurchaseStatusInfo> gone = new Recorder<>();
        PurchaseStatusImpl.readPurchaseStatus(act, "coins_60", String.valueOf(UID), paid.orderId, gone);
        gone.assertCalls("fail -1");
    }

    /**
     * The channel reports Google Play as supported, returns the one inapp purchase in its history,
     * and gives details only for known SKUs: coins_300 at 4.99, with the unknown id dropped.
     */
    @Test
    public void channelQueriesAnswerFromTheChannel() {
        assertTrue(service.isSupported(act, PayType.GOOGLE_PLAY));
        buyWithoutReport("coins_60");
        Recorder<List<PurchaseInfo>> history = new Recorder<>();
        service.queryHistoryPurchaseBySkuType(act, PayType.GOOGLE_PLAY, "inapp", history);
        assertEquals(1, history.result.size());
        Recorder<List<SkuDetailInfo>> skus = new Recorder<>();
        service.querySkuDetails(act, PayType.GOOGLE_PLAY, Arrays.asList("coins_300", "unknown"), "inapp", skus);
        assertEquals(1, skus.result.size());
        assertEquals(4.99, skus.result.get(0).price, 0);
    }

    /**
     * The entrance report is the first event and carries pay source 3, the client version, the
     * country and a page id; the purchase's order and pay events later reuse that page id.
     */
    @Test
    public void purchaseEventsReachTheAppsReporter() {
        service.reportPayEntrancePage(3);
        Map<String, Object> entrance = events.get(0);
        assertEquals("-10", entrance.get("mEventId"));
        assertEquals(3, entrance.get("mPaysource"));
        assertEquals("1.0.0", entrance.get("clientVer"));
        assertEquals("US", entrance.get("country"));
        String pageId = (String) entrance.get("mPageId");
        google.approveNextPurchase();
        pay("coins_60", PayType.GOOGLE_PLAY, 0);
        List<String> ids = events.stream().map(event -> event.get("mEventId") + " " + event.get("mServiceName"))
                .collect(Collectors.toList());
        // Lists each event's id and service name in order, for the entrance report followed by one
        // paid purchase.
        assertEquals(Arrays.asList("-10 null", "0 default_service", "1 revenue_server", "3 default_service",
                "4 default_service", "6 revenue_server", "100 revenue_server", "8 default_service"), ids);
        assertEquals(pageId, events.get(1).get("mPageId"));
        assertEquals(pageId, events.get(3).get("mPageId"));

        List<HiidoReport.CReportResponse> replaced = new ArrayList<>();
        // Once the proxy reporter is registered, the next entrance report reaches it with pay
        // source 4, and the events list stays at 8.
        service.registerPayReporter((IPayReporter) Proxy.newProxyInstance(IPayReporter.class.getClassLoader(),
                new Class<?>[]{IPayReporter.class}, (proxy, method, args) -> replaced.add((HiidoReport.CReportResponse) args[0])));
        service.reportPayEntrancePage(4);
        assertEquals(8, events.size());
        assertEquals(4, replaced.get(0).mPaysource);
    }
}
