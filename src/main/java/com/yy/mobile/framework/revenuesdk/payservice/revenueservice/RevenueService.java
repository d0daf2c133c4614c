/*
 * Turns each request into a JSON message, hands it to the app's IRevenueDataSender, and keeps it
 * in pendingRequests under its seq until an answer, a request error or a timeout settles it.
 * Requests must come from obtainRequest, which stamps the command into the params and draws a seq
 * from a process-wide counter; sendRequest then registers the request and sends it. The data
 * sender's callbacks onResponseData, onRequestError and onUnicastData feed back in, and each
 * settled request or push reaches the listener as a Response whose data parseData has turned into
 * the command's result class.
 */
package com.yy.mobile.framework.revenuesdk.payservice.revenueservice;

import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataSender;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;
import com.yy.mobile.framework.revenuesdk.baseapi.router.RouterInfo;
import com.yy.mobile.framework.revenuesdk.baseapi.router.RouterInfoCenter;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.FieldUtil;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.ThreadPool;
import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.CouponDiscountResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ExchangeResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.HasChargeInActivityResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RechargeHistoryResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ReportPurchaseResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RevenueRecordResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.UserCouponStoreResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.GetChargeCurrencyConfigResponse;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.IRequest;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response.IResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends each request as JSON through the app's IRevenueDataSender and matches the server's
 * answers to them by seq. A request error or a timeout fails an attempt; a failed attempt is sent
 * again intervalMs later while the ext param's retryCount allows, and with retryType 1 so is an
 * answer that failed with any result but -20. Answers and pushes reach the listener with their
 * data parsed into the command's result class.
 */
public class RevenueService implements IRevenueService {
    private static final String TAG = "RevenueService";
    /**
     * Public, so a listener can compare a response code with it to recognise a timeout.
     */
    public static final int TIMEOUT_CODE = -408;
    /**
     * The code given when an answer is not valid JSON, lacks result, or lacks a key its command's
     * parser requires. Such answers are never retried.
     */
    private static final int BAD_ANSWER_CODE = -1;
    /**
     * Static, so seqs are unique across every RevenueService in the process; the first request
     * gets "1".
     */
    private static final AtomicLong SEQ = new AtomicLong();
    private final int appId;
    private final IRevenueDataSender dataSender;
    private final IRevenueServiceListener listener;
    private final boolean isOpenRequestPackage;
    /**
     * Holds requests that were sent and are not yet finished. An answer, error, timer or resend
     * whose seq is no longer here does nothing.
     */
    private final Map<String, Request> pendingRequests = new ConcurrentHashMap<>();

    public RevenueService(int appId, IRevenueDataSender dataSender, IRevenueServiceListener listener,
                          boolean isOpenRequestPackage) {
        this.appId = appId;
        this.dataSender = dataSender;
        this.listener = listener;
        this.isOpenRequestPackage = isOpenRequestPackage;
    }

    @Override
    public IRequest obtainRequest(int cmd, RequestParams params) {
        params.setCmd(cmd);
        return new Request(String.valueOf(SEQ.incrementAndGet()), cmd, params);
    }

    @Override
    public void sendRequest(IRequest request) {
        // Throws ClassCastException for an IRequest that was not made by a RevenueService.
        Request req = (Request) request;
        // Registered before sending, so an answer that arrives while sendData is still running
        // finds its request.
        pendingRequests.put(req.seq, req);
        send(req);
    }

    private void send(Request req) {
        // The attempt number is captured so that this attempt's timer can tell whether a newer
        // send has superseded it.
        int attempt = ++req.attempts;
        // Marks this attempt as still able to fail. resend clears the flag, so a second failure of
        // the same attempt, such as its timeout after a request error, is ignored.
        req.waiting = true;
        int timeOutMs = req.ext().getTimeOutMs();
        if (timeOutMs > 0) {
            ThreadPool.getDefault().mainThreadIO().postDelay(() -> {
                // Example with timeOutMs 3000 and intervalMs 5000: attempt 1 gets a request error
                // at 1 s and waiting becomes false, so its timer at 3 s is dropped in
                // onAttemptFailed. After attempt 2 goes out at 6 s, attempts is 2 and no longer
                // matches that timer.
                if (req.attempts == attempt) {
                    onAttemptFailed(req, TIMEOUT_CODE, "request timeout after " + timeOutMs + " ms");
                }
            }, timeOutMs);
        }
        try {
            // cmd, seq and appId are put after the params' fields, so they replace any values of
            // the same name read from the params.
            JSONObject json = new JSONObject(FieldUtil.readFields(req.params));
            json.put("cmd", req.cmd);
            json.put("seq", req.seq);
            json.put("appId", appId);
            RLog.info(TAG, "sendRequest cmd = %d, seq = %s, attempt = %d", req.cmd, req.seq, attempt);
            dataSender.sendData(appId, req.cmd, req.seq, json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean hasRetry(Request req) {
        // Example with retryCount 2: the checks after sends 1 and 2 pass and the check after send
        // 3 fails, giving three sends in all.
        return req.attempts <= req.ext().getRetryCount();
    }

    private void resend(Request req) {
        // Cleared at once, so until the resend goes out no timeout or failed answer counts as
        // another failure.
        req.waiting = false;
        ThreadPool.getDefault().mainThreadIO().postDelay(() -> {
            // Skips the resend when the request was finished in the meantime, for example by a
            // successful answer to an earlier attempt.
            if (pendingRequests.get(req.seq) == req) {
                send(req);
            }
        }, req.ext().getIntervalMs());
    }

    private void onAttemptFailed(Request req, int code, String message) {
        if (!req.waiting || pendingRequests.get(req.seq) != req) {
            return;
        }
        RLog.error(TAG, "request fail cmd = %d, seq = %s, code = %d, message = %s", req.cmd, req.seq, code, message);
        if (hasRetry(req)) {
            resend(req);
        } else {
            // With no resends left, the listener gets this failure's own code, TIMEOUT_CODE or the
            // server's error code, together with null data.
            finish(req, code, message, null);
        }
    }

    private void finish(Request req, int code, String message, Object data) {
        // Removed before the listener runs, so anything that later arrives for this seq, and any
        // pending timer or resend, finds nothing to act on.
        pendingRequests.remove(req.seq);
        listener.onRevenueResponse(req.cmd, new Response(req, code, message, data));
    }

    /**
     * appId and cmd are not used; the request is found by seq alone.
     */
    public void onRequestError(int appId, String seq, int cmd, int srvErrorCode, String message) {
        Request req = pendingRequests.get(seq);
        if (req != null) {
            onAttemptFailed(req, srvErrorCode, message);
        }
    }

    public void onResponseData(int destAppId, PSCIMessageResponse responseData) {
        // Matched by seq only, so an answer to any earlier attempt settles the request as well.
        Request req = pendingRequests.get(responseData.seq);
        if (req == null) {
            RLog.info(TAG, "no request waits for seq %s", responseData.seq);
            return;
        }
        try {
            JSONObject json = new JSONObject(responseData.jsonMsg);
            // A missing or non-numeric result throws and ends the request with BAD_ANSWER_CODE,
            // without a retry.
            int code = json.getInt("result");
            String message = json.optString("message");
            // Example with retryType 1 and retryCount 1: a first answer with result -5 is resent
            // because 1 <= 1, and a second answer with -5 fails hasRetry and falls through to
            // finish with -5. Results 1 and -20 always go straight on.
            if (code != 1 && code != -20 && req.ext().getRetryType() == 1 && hasRetry(req)) {
                // A resend is already on its way when this attempt failed before.
                if (req.waiting) {
                    resend(req);
                }
                return;
            }
            // Router info is saved only when the answer names a service and the ext params carry a
            // context. A missing functionName becomes an empty string.
            if (json.has("serviceName") && req.ext().getContext() != null) {
                RouterInfoCenter.saveRouterInfo(req.ext().getContext().getApplicationContext(), req.cmd,
                        new RouterInfo(json.getString("serviceName"), json.optString("functionName")));
            }
            // A parse failure in the data, such as a missing required key, is caught below and
            // turns even a successful result into BAD_ANSWER_CODE with null data.
            finish(req, code, message, parseData(req.cmd, json.optJSONObject("data")));
        } catch (JSONException e) {
            RLog.error(TAG, "bad answer to cmd %d: %s", req.cmd, e.getMessage());
            finish(req, BAD_ANSWER_CODE, "bad answer: " + e.getMessage(), null);
        }
    }

    public void onUnicastData(int destAppId, PSCIMessageUnicast unicastData) {
        try {
            JSONObject json = new JSONObject(unicastData.jsonMsg);
            int cmd = json.getInt("cmd");
            // Pushes have no request, so getRequest returns null, the code is 1 and the message is
            // empty.
            listener.onRevenueResponse(cmd, new Response(null, 1, "", parseData(cmd, json.optJSONObject("data"))));
        } catch (JSONException e) {
            // A push that is not valid JSON or lacks cmd is logged and never reaches the listener.
            RLog.error(TAG, "bad push: %s", e.getMessage());
        }
    }

    /**
     * Returns null when the answer has no data object or the command has no parser; the listener
     * still receives the response, with null data.
     */
    private static Object parseData(int cmd, JSONObject data) throws JSONException {
        if (data == null) {
            return null;
        }
        switch (cmd) {
            case 1021:
            case 1060:
                GetChargeCurrencyConfigResponse config = new GetChargeCurrencyConfigResponse(data.toString());
                return new ProductListResult(config.currencyType, config.confList);
            case 1022:
                // optString turns absent order fields into empty strings, so these reads never
                // throw on a missing key.
                return new PayOrderResult(data.optString("orderId"), data.optString("payUrl"),
                        data.optString("expand"), data.optString("closeRiskEnhance"));
            case 1045:
                return new ReportPurchaseResult(data.optString("purchaseData"), data.optString("purchaseSign"));
            case 1005:
                Map<Integer, Long> balances = new HashMap<>();
                // Keys are currency types written as decimal strings, so {"3":100} becomes the
                // entry 3 -> 100. A missing balances object ends the request with BAD_ANSWER_CODE.
                JSONObject balanceJson = data.getJSONObject("balances");
                for (Iterator<String> keys = balanceJson.keys(); keys.hasNext(); ) {
                    String currencyType = keys.next();
                    balances.put(Integer.valueOf(currencyType), balanceJson.getLong(currencyType));
                }
                return new MyBalanceResult(balances);
            case 1046:
                List<RevenueRecordResult.Record> accountRecords = new ArrayList<>();
                JSONArray accountArray = data.getJSONArray("records");
                // Records are kept in array order. Each entry needs currencyType and amount, and a
                // missing description becomes an empty string.
                for (int i = 0; i < accountArray.length(); i++) {
                    JSONObject item = accountArray.getJSONObject(i);
                    RevenueRecordResult.Record record = new RevenueRecordResult.Record();
                    record.currencyType = item.getInt("currencyType");
                    record.amount = item.getLong("amount");
                    record.description = item.optString("description");
                    accountRecords.add(record);
                }
                return new RevenueRecordResult(accountRecords);
            case 1054:
                List<RechargeHistoryResult.Record> recharges = new ArrayList<>();
                JSONArray rechargeArray = data.getJSONArray("records");
                for (int i = 0; i < rechargeArray.length(); i++) {
                    JSONObject item = rechargeArray.getJSONObject(i);
                    RechargeHistoryResult.Record record = new RechargeHistoryResult.Record();
                    record.orderId = item.getString("orderId");
                    record.productId = item.getString("productId");
                    record.amount = item.getLong("amount");
                    recharges.add(record);
                }
                return new RechargeHistoryResult(recharges);
            case 1025:
                return new ExchangeResult(data.getLong("srcBalance"), data.getLong("destBalance"));
            case 1047:
                List<String> couponIds = new ArrayList<>();
                JSONArray couponArray = data.getJSONArray("couponIds");
                for (int i = 0; i < couponArray.length(); i++) {
                    couponIds.add(couponArray.getString(i));
                }
                return new UserCouponStoreResult(couponIds);
            case 1052:
                return new CouponDiscountResult(data.getString("couponId"), data.getInt("discount"));
            case 1026:
                return new HasChargeInActivityResult(data.getBoolean("hasCharge"));
            // The last three cases parse push messages. Each needs uid, and a missing orderId
            // becomes an empty string.
            case 40423898:
                CurrencyChargeMessage charge = new CurrencyChargeMessage();
                charge.uid = data.getLong("uid");
                charge.orderId = data.optString("orderId");
                charge.productId = data.optString("productId");
                charge.currencyType = data.getInt("currencyType");
                charge.amount = data.getLong("amount");
                return charge;
            case 40423235:
                ConsumeConfirmMessage confirm = new ConsumeConfirmMessage();
                confirm.uid = data.getLong("uid");
                confirm.orderId = data.optString("orderId");
                return confirm;
            case 40424536:
                AccountDelayMessage delay = new AccountDelayMessage();
                delay.uid = data.getLong("uid");
                delay.orderId = data.optString("orderId");
                return delay;
            default:
                return null;
        }
    }

    /**
     * attempts counts the sends made so far and is compared with retryCount. waiting is true from
     * a send until that attempt first fails.
     */
    private static class Request implements IRequest {
        final String seq;
        final int cmd;
        final RequestParams params;
        Object extParam;
        int attempts;
        boolean waiting;

        Request(String seq, int cmd, RequestParams params) {
            this.seq = seq;
            this.cmd = cmd;
            this.params = params;
        }

        /**
         * The retry settings and the context are read from the ext param, which the answer hands
         * back.
         */
        RequestParams ext() {
            // When the ext param is unset or not a RequestParams, this falls back to the params
            // given to obtainRequest, so the params' own retry settings stay in force.
            return extParam instanceof RequestParams ? (RequestParams) extParam : params;
        }

        @Override
        public Object getExtParam() {
            return extParam;
        }

        @Override
        public void setExtParam(Object extParam) {
            this.extParam = extParam;
        }

        @Override
        public String getReqSeq() {
            return seq;
        }

        @Override
        public int getReqCommand() {
            return cmd;
        }
    }

    /**
     * Carries answers, failures and pushes alike. isSuccess is true only for code 1, so -20 and
     * every negative code count as failures.
     */
    private static class Response implements IResponse {
        private final IRequest request;
        private final int code;
        private final String message;
        private final Object data;

        Response(IRequest request, int code, String message, Object data) {
            this.request = request;
            this.code = code;
            this.message = message;
            this.data = data;
        }

        @Override
        public IRequest getRequest() {
            return request;
        }

        @Override
        public Object getResponseData() {
            return data;
        }

        @Override
        public boolean isSuccess() {
            return code == 1;
        }

        @Override
        public int getResponseCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
