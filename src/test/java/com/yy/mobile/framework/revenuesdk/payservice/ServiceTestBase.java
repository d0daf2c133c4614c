/*
 * Builds, before each test, a fresh RevenueServer and an AppPayServiceImpl wired to it both ways,
 * and gives subclasses helpers to drive them. The server posts every answer and push to the main
 * looper, and the Google Play method posts its purchase results there too. A test must therefore
 * run idle or idleFor before it asserts; pay does this once itself. Analytics events land in
 * events, callback calls in a Recorder, and listener pushes in a PushRecorder. The Google Play
 * method is reset so that no purchase or approval carries over from an earlier test.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.paymethod.GooglePlayPayMethod;
import com.yy.mobile.framework.revenuesdk.server.RevenueServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The library as an app joins it: AppPayServiceImpl on the revenue server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    static final int APP_ID = 10086;
    static final long UID = 2001;
    /**
     * Each analytics event the service reports is stored here as the very map the service passed
     * in, with its name added under "event".
     */
    final List<Map<String, Object>> events = new ArrayList<>();
    RevenueServer server;
    AppPayServiceImpl service;
    Activity act;
    GooglePlayPayMethod google;

    @Before
    public void setUpService() {
        server = new RevenueServer();
        // The server is the transport passed here, and through setReceiver below it is also the
        // one answering this service. The lambda only collects events.
        service = new AppPayServiceImpl(APP_ID, 0, "US", "1.0.0", "default_service", "default_function",
                false, true, server, (eventName, fields) -> {
            fields.put("event", eventName);
            events.add(fields);
        });
        // Must run before any request is answered: the server calls its receiver from posted
        // tasks, and a null receiver would throw when the looper runs them.
        server.setReceiver(service);
        // setup() drives the activity through create, start and resume, so that it can serve as
        // the context and Activity for requests.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        google = (GooglePlayPayMethod) PayMethodFactory.valueOf(PayType.GOOGLE_PLAY);
        // Clears pending and history purchases and the approval flag. purchaseCount and the paying
        // flag are left as they were.
        google.reset();
    }

    static void idle() {
        // Runs the tasks due now on the main looper, which carry server answers, pushes and Google
        // Play results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the looper clock forward by ms and runs what falls due in that time, for tasks
        // posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends RequestParams> T params(T params) {
        // Fills the fields every request shares and returns the same object, so a caller can wrap
        // a constructor in it, as pay does.
        params.setAppId(APP_ID);
        params.setUid(UID);
        params.setToken("token");
        params.setCurrencyType(1);
        params.setContext(act);
        return params;
    }

    static ProductInfo product(String productId) {
        ProductInfo product = new ProductInfo();
        product.productId = productId;
        // The price is 0.99 for any product. The server ignores it and works from its own
        // catalogue by productId.
        product.srcAmount = 0.99;
        return product;
    }

    /**
     * Pays for a product through an order, as an app's buy button does.
     */
    Recorder<String> pay(String productId, PayType payType, int subscriptionType) {
        // subscriptionType is passed on unchanged. There is only one idle below, so the recorder
        // holds only what that run of the looper produced, and any later answers need another
        // idle.
        ChargeCurrencyReqParams params = params(new ChargeCurrencyReqParams());
        params.setSubscriptionType(subscriptionType);
        Recorder<String> recorder = new Recorder<>();
        service.payWithProductInfo(act, params, product(productId), payType, "page", recorder);
        idle();
        return recorder;
    }

    /**
     * Every message a listener gets, in order.
     */
    static class PushRecorder implements IAppPayServiceListener {
        /**
         * Holds Object so that one list keeps the order across all three message types.
         */
        final List<Object> messages = new ArrayList<>();

        @Override
        public void onCurrencyChargeMessage(CurrencyChargeMessage message) {
            messages.add(message);
        }

        @Override
        public void onConsumeConfirmMessage(ConsumeConfirmMessage message) {
            messages.add(message);
        }

        @Override
        public void onAccountDelayMessage(AccountDelayMessage message) {
            messages.add(message);
        }
    }

    /**
     * Every call a callback gets, in order.
     */
    static class Recorder<T> implements IPayCallback<T> {
        /**
         * Each call as a string: "start", "success", "fail <code>" or a PurchaseStatus name, so a
         * whole sequence can be compared at once.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Holds only the result of the last success. A failure leaves it as it was, so it stays
         * null unless onSuccess ran.
         */
        T result;

        @Override
        public void onSuccess(T result, PayCallBackBean payCallBackBean) {
            this.result = result;
            calls.add("success");
        }

        @Override
        public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
            calls.add("fail " + code);
        }

        @Override
        public void onPayStart() {
            calls.add("start");
        }

        @Override
        public void onPayStatus(PurchaseStatus status, PayCallBackBean payCallBackBean) {
            calls.add(status.name());
        }

        void assertCalls(String... expected) {
            // Compares the whole list in order, so an extra, missing or reordered call fails the
            // test as well as a wrong one.
            assertEquals(java.util.Arrays.asList(expected), calls);
        }
    }
}
