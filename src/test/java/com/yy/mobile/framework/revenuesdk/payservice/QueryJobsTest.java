/*
 * Covers the service's query, coupon, account, push and retry paths against the server object from
 * ServiceTestBase. Each test queues calls, runs them with idle() or idleFor(), then checks the
 * recorded callbacks and results. Pushes arrive through onUnicastData as JSON with a cmd and data,
 * and go only to listeners still added. Retry and timeout behaviour follows the request params'
 * retry count, interval and timeout.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.CouponDiscountResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ExchangeResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.HasChargeInActivityResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RechargeHistoryResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RevenueRecordResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.UserCouponStoreResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.ExchangeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeCouponDiscountReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetHasChargeInActivityReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetUserCouponStoreParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyChannelsReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryRechargeHistoryReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryUserAccountHistoryReqParams;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.RevenueService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

public class QueryJobsTest extends ServiceTestBase {

    /**
     * The catalogue holds four products in currency type 1, with coins_60 first. The query also
     * logs a TraceReport entry carrying the page id and the product ids.
     */
    @Test
    public void queryProductListAnswersTheCatalogueAndTracesThePage() {
        Recorder<ProductListResult> recorder = new Recorder<>();
        service.queryProductList(params(new QueryCurrencyReqParams()), "page-7", recorder);
        idle();
        recorder.assertCalls("success");
        assertEquals(1, recorder.result.getCurrencyType());
        assertEquals("coins_60", recorder.result.getProductInfoList().get(0).productId);
        assertEquals(4, recorder.result.getProductInfoList().size());
        assertTrue(ShadowLog.getLogsForTag("TraceReport").stream().anyMatch(
                log -> log.msg.contains("\"pageid\":\"page-7\"") && log.msg.contains("coins_300")));
    }

    /**
     * Reads a product list from an app asset. A missing asset, a null context or an empty name
     * each fail with -1 without idling. The checked result comes from products.json: currency type
     * 2, with local_gems_50 (cid 8) as the second product.
     */
    @Test
    public void queryLocalProductListReadsAnAsset() {
        Recorder<ProductListResult> recorder = new Recorder<>();
        service.queryLocalProductList("products.json", act, recorder);
        service.queryLocalProductList("missing.json", act, recorder);
        service.queryLocalProductList("products.json", null, recorder);
        service.queryLocalProductList("", act, recorder);
        recorder.assertCalls("success", "fail -1", "fail -1", "fail -1");
        assertEquals(2, recorder.result.getCurrencyType());
        assertEquals("local_gems_50", recorder.result.getProductInfoList().get(1).productId);
        assertEquals(8, recorder.result.getProductInfoList().get(1).cid);
    }

    /**
     * The channel catalogue has vip_month as its third product.
     */
    @Test
    public void queryProductListChannelsAnswersTheCatalogue() {
        Recorder<ProductListResult> recorder = new Recorder<>();
        service.queryProductListChannels(params(new QueryCurrencyChannelsReqParams()), recorder);
        idle();
        recorder.assertCalls("success");
        assertEquals("vip_month", recorder.result.getProductInfoList().get(2).productId);
    }

    private GetChargeCouponDiscountReqParams discountParams(String couponId) {
        GetChargeCouponDiscountReqParams params = params(new GetChargeCouponDiscountReqParams());
        params.setCouponId(couponId);
        return params;
    }

    /**
     * Queued requests run in order. A discount asked for before the coupon store is fetched fails
     * with -5. After the fetch, which lists first_charge_10 and weekend_5, the same coupon gives
     * 10. The user has no charge in the activity.
     */
    @Test
    public void couponsAndFirstChargeComeFromTheUsersState() {
        Recorder<CouponDiscountResult> unheld = new Recorder<>();
        service.GetChargeCouponDiscount(discountParams("first_charge_10"), unheld);
        Recorder<UserCouponStoreResult> store = new Recorder<>();
        service.GetUserCouponStore(params(new GetUserCouponStoreParams()), store);
        Recorder<CouponDiscountResult> discount = new Recorder<>();
        service.GetChargeCouponDiscount(discountParams("first_charge_10"), discount);
        Recorder<HasChargeInActivityResult> hasCharge = new Recorder<>();
        service.GetHasChargeInActivity(params(new GetHasChargeInActivityReqParams()), hasCharge);
        idle();
        unheld.assertCalls("fail -5");
        assertTrue(store.result.getCouponIds().containsAll(Arrays.asList("first_charge_10", "weekend_5")));
        assertEquals(10, discount.result.getDiscount());
        assertFalse(hasCharge.result.isHasCharge());
    }

    /**
     * After a 60-coin purchase, exchanging 20 into currency 2 leaves 40 and 20. A second exchange
     * of 41 exceeds the 40 left and fails with -4. The account history shows 60, -20 and 20, and
     * the recharge history holds only the coins_60 purchase.
     */
    @Test
    public void accountJobsAnswerFromTheBalanceAPurchaseRaised() {
        google.approveNextPurchase();
        pay("coins_60", PayType.GOOGLE_PLAY, 0);
        ExchangeCurrencyReqParams exchangeParams = params(new ExchangeCurrencyReqParams());
        exchangeParams.setDestCurrencyType(2);
        exchangeParams.setAmount(20);
        Recorder<ExchangeResult> exchange = new Recorder<>();
        service.exchangeCurrency(exchangeParams, exchange);
        idle();
        Recorder<ExchangeResult> tooMuch = new Recorder<>();
        exchangeParams.setAmount(41);
        service.exchangeCurrency(exchangeParams, tooMuch);
        Recorder<MyBalanceResult> balance = new Recorder<>();
        service.queryMyBalance(params(new QueryCurrencyReqParams()), balance);
        Recorder<RevenueRecordResult> records = new Recorder<>();
        service.queryRevenueRecordByUid(params(new QueryUserAccountHistoryReqParams()), records);
        Recorder<RechargeHistoryResult> recharges = new Recorder<>();
        service.queryRechargeHistory(params(new QueryRechargeHistoryReqParams()), recharges);
        idle();
        assertEquals(40, exchange.result.getSrcBalance());
        assertEquals(20, exchange.result.getDestBalance());
        tooMuch.assertCalls("fail -4");
        assertEquals(Long.valueOf(40), balance.result.getBalances().get(1));
        assertEquals(Long.valueOf(20), balance.result.getBalances().get(2));
        assertEquals(Arrays.asList(60L, -20L, 20L),
                records.result.getRecords().stream().map(record -> record.amount).collect(Collectors.toList()));
        assertEquals(1, recharges.result.getRecords().size());
        assertEquals("coins_60", recharges.result.getRecords().get(0).productId);
    }

    /**
     * The removed listener gets nothing. The kept one receives a charge, a consume confirmation
     * and an account-delay message in that order, each parsed by its cmd and delivered without
     * idling.
     */
    @Test
    public void pushesReachTheListenersStillAdded() {
        PushRecorder kept = new PushRecorder();
        PushRecorder removed = new PushRecorder();
        service.addPayListener(kept);
        service.addPayListener(removed);
        service.removePayListener(removed);
        service.onUnicastData(APP_ID, new PSCIMessageUnicast("{\"cmd\":40423898,\"data\":{\"uid\":1,\"currencyType\":1,\"amount\":5}}"));
        service.onUnicastData(APP_ID, new PSCIMessageUnicast("{\"cmd\":40423235,\"data\":{\"uid\":1,\"orderId\":\"o1\"}}"));
        service.onUnicastData(APP_ID, new PSCIMessageUnicast("{\"cmd\":40424536,\"data\":{\"uid\":1,\"orderId\":\"o2\"}}"));
        assertEquals(5, ((CurrencyChargeMessage) kept.messages.get(0)).amount);
        assertEquals("o1", ((ConsumeConfirmMessage) kept.messages.get(1)).orderId);
        assertEquals("o2", ((AccountDelayMessage) kept.messages.get(2)).orderId);
        assertTrue(removed.messages.isEmpty());
    }

    /**
     * Three failures cover the first try and both retries, so with a 1000 ms interval the -99
     * failure lands at 2000 ms, not 1999. The failures are then used up, so the next query
     * succeeds.
     */
    @Test
    public void aRequestErrorIsRetriedRetryCountTimesIntervalMsApartThenFails() {
        server.failNextRequests(3, -99, "network down");
        QueryCurrencyReqParams params = params(new QueryCurrencyReqParams());
        params.setRetryCount(2);
        params.setIntervalMs(1000);
        Recorder<MyBalanceResult> failed = new Recorder<>();
        service.queryMyBalance(params, failed);
        idleFor(1999);
        failed.assertCalls();
        idleFor(1);
        failed.assertCalls("fail -99");
        Recorder<MyBalanceResult> next = new Recorder<>();
        service.queryMyBalance(params(new QueryCurrencyReqParams()), next);
        idle();
        next.assertCalls("success");
    }

    /**
     * Both tries are dropped. The first times out at 500 ms, and the retry starts 100 ms later and
     * times out at 600 + 500 = 1100 ms, when TIMEOUT_CODE is reported.
     */
    @Test
    public void aTimeoutFailsTheAttempt() {
        server.dropNextRequests(2);
        QueryCurrencyReqParams params = params(new QueryCurrencyReqParams());
        params.setTimeOutMs(500);
        params.setRetryCount(1);
        params.setIntervalMs(100);
        Recorder<MyBalanceResult> recorder = new Recorder<>();
        service.queryMyBalance(params, recorder);
        idleFor(500);
        recorder.assertCalls();
        idleFor(600);
        recorder.assertCalls("fail " + RevenueService.TIMEOUT_CODE);
    }
}
