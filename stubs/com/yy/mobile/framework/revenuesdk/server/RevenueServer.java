// Stand-in for the revenue server, a billing service that can't be had here. It is the app's
// transport (IRevenueDataSender) and the server behind it in one: it answers each request
// asynchronously on the main looper through the IRevenueDataReceiver it is given, computing every
// answer from the request and the per-uid state it keeps in memory. Its catalogue is the data file
// stubs/revenue_catalogue.json. A channel that is paid server to server (WeChat) notifies the server
// created last through onChannelPaid.
package com.yy.mobile.framework.revenuesdk.server;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataReceiver;
import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataSender;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;
import com.yy.mobile.framework.revenuesdk.paymethod.GooglePlayPayMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RevenueServer implements IRevenueDataSender {
    private static RevenueServer current;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final JSONObject catalogue = loadCatalogue();
    private final Map<Long, Account> accounts = new HashMap<>();
    private final Set<String> reportedTokens = new HashSet<>();
    private final Set<String> challenged = new HashSet<>();
    private final Map<String, JSONObject> unpaidOrders = new HashMap<>();
    private IRevenueDataReceiver receiver;
    private String challengedProductId;
    private int orderCount;
    private int failCount;
    private int failCode;
    private String failMessage;
    private int dropCount;

    private static class Account {
        final JSONObject balances = new JSONObject();
        final JSONArray records = new JSONArray();
        final JSONArray recharges = new JSONArray();
        final Set<String> couponIds = new HashSet<>();

        long credit(int currencyType, long amount, String description) throws JSONException {
            long balance = balances.optLong(String.valueOf(currencyType)) + amount;
            balances.put(String.valueOf(currencyType), balance);
            records.put(new JSONObject().put("currencyType", currencyType).put("amount", amount)
                    .put("description", description));
            return balance;
        }
    }

    public RevenueServer() {
        current = this;
    }

    /**
     * A channel's backend took the payment of the order whose payUrl it was given.
     */
    public static void onChannelPaid(String payUrl) {
        try {
            JSONObject order = current.unpaidOrders.remove(new JSONObject(payUrl).optString("chOrderId"));
            if (order != null) {
                long uid = order.getLong("uid");
                current.credit(order.getInt("appId"), uid, current.accounts.get(uid), order.getString("orderId"),
                        current.product(order.getString("productId")));
            }
        } catch (JSONException e) {
            // Not the payUrl of an order: nothing to credit.
        }
    }

    public static JSONObject loadCatalogue() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/revenue_catalogue.json")),
                    StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setReceiver(IRevenueDataReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Orders of this product get a verification challenge, once per uid.
     */
    public void challengeOrdersOf(String productId) {
        challengedProductId = productId;
    }

    /**
     * The next count requests fail in the transport with this code.
     */
    public void failNextRequests(int count, int code, String message) {
        failCount = count;
        failCode = code;
        failMessage = message;
    }

    /**
     * The next count requests get no answer at all.
     */
    public void dropNextRequests(int count) {
        dropCount = count;
    }

    @Override
    public void sendData(int appId, int cmd, String seq, String jsonData) {
        if (dropCount > 0) {
            dropCount--;
        } else if (failCount > 0) {
            failCount--;
            mainHandler.post(() -> receiver.onRequestError(appId, seq, cmd, failCode, failMessage));
        } else {
            mainHandler.post(() -> {
                try {
                    JSONObject answer = answer(appId, cmd, new JSONObject(jsonData));
                    answer.put("cmd", cmd).put("seq", seq)
                            .put("serviceName", "revenue_server").put("functionName", "command_" + cmd);
                    receiver.onResponseData(appId, new PSCIMessageResponse(seq, answer.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private static JSONObject result(int code, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("result", code).put("message", message).put("data", data);
    }

    private JSONObject product(String productId) throws JSONException {
        JSONArray products = catalogue.getJSONArray("confList");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private int couponDiscount(String couponId) throws JSONException {
        JSONArray coupons = catalogue.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("couponId").equals(couponId)) {
                return coupons.getJSONObject(i).getInt("discount");
            }
        }
        return 0;
    }

    private JSONObject answer(int appId, int cmd, JSONObject request) throws JSONException {
        long uid = request.optLong("uid");
        Account account = accounts.computeIfAbsent(uid, key -> new Account());
        switch (cmd) {
            case 1021:
            case 1060:
                return result(1, "", catalogue);
            case 1022:
                return order(appId, uid, request);
            case 1045:
                return report(appId, uid, account, request);
            case 1005:
                return result(1, "", new JSONObject().put("balances", account.balances));
            case 1046:
                return result(1, "", new JSONObject().put("records", account.records));
            case 1054:
                return result(1, "", new JSONObject().put("records", account.recharges));
            case 1025:
                return exchange(account, request);
            case 1047:
                JSONArray coupons = catalogue.getJSONArray("coupons");
                for (int i = 0; i < coupons.length(); i++) {
                    account.couponIds.add(coupons.getJSONObject(i).getString("couponId"));
                }
                return result(1, "", new JSONObject().put("couponIds", new JSONArray(account.couponIds)));
            case 1052:
                String couponId = request.optString("couponId");
                if (!account.couponIds.contains(couponId)) {
                    return result(-5, "coupon not held: " + couponId, null);
                }
                return result(1, "", new JSONObject().put("couponId", couponId).put("discount", couponDiscount(couponId)));
            case 1026:
                return result(1, "", new JSONObject().put("hasCharge", account.recharges.length() > 0));
            default:
                return result(-1, "unknown command " + cmd, null);
        }
    }

    private JSONObject order(int appId, long uid, JSONObject request) throws JSONException {
        String productId = request.optString("productId");
        if (product(productId) == null) {
            return result(-1, "unknown product " + productId, new JSONObject().put("orderId", ""));
        }
        orderCount++;
        String orderId = "order_" + uid + "_" + orderCount;
        unpaidOrders.put("ch_" + orderId, new JSONObject().put("appId", appId).put("uid", uid)
                .put("orderId", orderId).put("productId", productId));
        JSONObject data = new JSONObject().put("orderId", orderId)
                .put("payUrl", new JSONObject().put("chOrderId", "ch_" + orderId).toString());
        if (productId.equals(challengedProductId) && challenged.add(uid + "|" + productId)) {
            JSONObject risk = new JSONObject().put("challengeExtension", "verify:" + orderId);
            data.put("expand", new JSONObject().put("riskData", risk.toString()).toString());
        }
        return result(1, "", data);
    }

    private JSONObject report(int appId, long uid, Account account, JSONObject request) throws JSONException {
        String purchaseData = request.optString("data");
        String purchaseSign = request.optString("sign");
        JSONObject data = new JSONObject().put("purchaseData", purchaseData).put("purchaseSign", purchaseSign);
        JSONObject purchase;
        try {
            purchase = new JSONObject(purchaseData);
        } catch (JSONException e) {
            return result(-3, "purchase data unreadable", data);
        }
        if (!GooglePlayPayMethod.sign(purchaseData).equals(purchaseSign)) {
            return result(-3, "purchase signature invalid", data);
        }
        JSONObject product = product(purchase.getString("productId"));
        if (product == null) {
            return result(-1, "unknown product " + purchase.getString("productId"), data);
        }
        if (!reportedTokens.add(purchase.getString("purchaseToken"))) {
            return result(-20, "purchase already reported", data);
        }
        credit(appId, uid, account, request.optString("orderId", purchase.getString("orderId")), product);
        return result(1, "", data);
    }

    /**
     * Credits a paid product and pushes the CurrencyChargeMessage.
     */
    private void credit(int appId, long uid, Account account, String orderId, JSONObject product) throws JSONException {
        String productId = product.getString("productId");
        int currencyType = catalogue.getInt("currencyType");
        long amount = product.getLong("destAmount");
        account.credit(currencyType, amount, "recharge " + productId);
        account.recharges.put(new JSONObject().put("orderId", orderId).put("productId", productId).put("amount", amount));
        JSONObject push = new JSONObject().put("cmd", 40423898).put("data", new JSONObject().put("uid", uid)
                .put("orderId", orderId).put("productId", productId).put("currencyType", currencyType).put("amount", amount));
        mainHandler.post(() -> receiver.onUnicastData(appId, new PSCIMessageUnicast(push.toString())));
    }

    private JSONObject exchange(Account account, JSONObject request) throws JSONException {
        int srcCurrencyType = request.optInt("currencyType");
        int destCurrencyType = request.optInt("destCurrencyType");
        long amount = request.optLong("amount");
        if (amount <= 0 || account.balances.optLong(String.valueOf(srcCurrencyType)) < amount) {
            return result(-4, "balance not enough for " + amount, null);
        }
        long srcBalance = account.credit(srcCurrencyType, -amount, "exchange out");
        long destBalance = account.credit(destCurrencyType, amount, "exchange in");
        return result(1, "", new JSONObject().put("srcBalance", srcBalance).put("destBalance", destBalance));
    }
}
