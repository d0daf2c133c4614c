// Stand-in for the Google Play billing channel, a billing service that can't be had here. It
// answers unpaid (the user cancelled) unless a test's own call lets the next purchase through. A
// completed purchase is JSON purchase data signed with a key the revenue server stand-in checks,
// and stays pending until doHangJob or clearHangPayJob consumes it.
package com.yy.mobile.framework.revenuesdk.paymethod;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.SkuDetailInfo;
import com.yy.mobile.framework.revenuesdk.server.RevenueServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GooglePlayPayMethod extends BasePayMethod {
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";
    private static final byte[] SIGN_KEY = "google-play-stand-in".getBytes(StandardCharsets.UTF_8);
    private final Map<String, List<PurchaseInfo>> pending = new HashMap<>();
    private final Map<String, List<PurchaseInfo>> history = new HashMap<>();
    private boolean approveNext;
    private boolean paying;
    private int purchaseCount;

    /**
     * This stub signs with HMAC-SHA256 under a key fixed in this class, so only RevenueServer's
     * own check accepts the result. Google Play instead signs purchase data with an RSA key of its
     * own, which an app verifies with its public licence key.
     */
    public static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The next purchase goes through.
     */
    public void approveNextPurchase() {
        approveNext = true;
    }

    /**
     * Forgets every purchase.
     */
    public void reset() {
        pending.clear();
        history.clear();
        approveNext = false;
    }

    private List<PurchaseInfo> list(Map<String, List<PurchaseInfo>> map, String type) {
        return map.computeIfAbsent(type, key -> new ArrayList<>());
    }

    private void purchase(Activity act, String productId, String payload, String type,
                          IPayCallback<PurchaseInfo> callback) {
        paying = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onPayStart();
            paying = false;
            if (!approveNext) {
                callback.onFail(1, "user cancelled: the Google Play stand-in answers unpaid", null);
                return;
            }
            approveNext = false;
            purchaseCount++;
            try {
                String data = new JSONObject().put("orderId", "GPA." + purchaseCount)
                        .put("packageName", act.getPackageName()).put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis()).put("developerPayload", payload)
                        .put("purchaseToken", UUID.randomUUID().toString()).toString();
                PurchaseInfo info = new PurchaseInfo(data, sign(data));
                list(pending, type).add(info);
                list(history, type).add(info);
                callback.onSuccess(info, null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public void requestPay(Activity act, long uid, String productId, String payload, boolean isSeniorEnhance,
                           IPayCallback<PurchaseInfo> callback) {
        purchase(act, productId, payload, INAPP, callback);
    }

    @Override
    public void requestSubscription(Activity act, long uid, String productId, String payload, boolean isSeniorEnhance,
                                    IPayCallback<PurchaseInfo> callback) {
        purchase(act, productId, payload, SUBS, callback);
    }

    /**
     * The new subscription replaces the pending one of oldProductId.
     */
    @Override
    public void updateSubscription(Activity act, long uid, String oldProductId, String productId, int prorationMode,
                                   String payload, boolean isSeniorEnhance, IPayCallback<PurchaseInfo> callback) {
        list(pending, SUBS).removeIf(info -> productIdOf(info).equals(oldProductId));
        purchase(act, productId, payload, SUBS, callback);
    }

    private static String productIdOf(PurchaseInfo info) {
        try {
            return new JSONObject(info.data).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Consumes the purchase; the answer comes on the main looper.
     */
    @Override
    public void doHangJob(PurchaseInfo info, IResult<String> callback) {
        boolean consumed = false;
        for (List<PurchaseInfo> purchases : pending.values()) {
            consumed |= purchases.removeIf(purchase -> purchase.data.equals(info.data));
        }
        boolean answer = consumed;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null && answer) {
                callback.onSuccess("consumed", null);
            } else if (callback != null) {
                callback.onFail(-1, "purchase not pending", null);
            }
        });
    }

    private static <T> void answer(List<T> list, IResult<List<T>> callback) {
        if (list.isEmpty()) {
            callback.onFail(-1, "no pending purchase", null);
        } else {
            callback.onSuccess(new ArrayList<>(list), null);
        }
    }

    @Override
    public void hasHangPayJobs(Activity act, IResult<List<PurchaseInfo>> callback) {
        answer(list(pending, INAPP), callback);
    }

    @Override
    public void hasHangSubscribeJobs(Activity act, IResult<List<PurchaseInfo>> callback) {
        answer(list(pending, SUBS), callback);
    }

    @Override
    public void queryHistoryPurchaseBySkuType(Activity act, String skuType, IResult<List<PurchaseInfo>> callback) {
        callback.onSuccess(new ArrayList<>(list(history, skuType)), null);
    }

    /**
     * The last purchase of the product.
     */
    @Override
    public void queryHistoryPurchaseByProductId(String productId, IResult<PurchaseInfo> callback) {
        PurchaseInfo last = null;
        for (List<PurchaseInfo> purchases : history.values()) {
            for (PurchaseInfo info : purchases) {
                if (productIdOf(info).equals(productId)) {
                    last = info;
                }
            }
        }
        if (last == null) {
            callback.onFail(-1, "no purchase of " + productId, null);
        } else {
            callback.onSuccess(last, null);
        }
    }

    /**
     * Consumes the oldest pending purchase: type 0 a one-time purchase, anything else a
     * subscription.
     */
    @Override
    public void clearHangPayJob(Activity act, int type, IResult<PurchaseInfo> callback) {
        List<PurchaseInfo> purchases = list(pending, type == 0 ? INAPP : SUBS);
        if (purchases.isEmpty()) {
            callback.onFail(-1, "no pending purchase", null);
        } else {
            callback.onSuccess(purchases.remove(0), null);
        }
    }

    @Override
    public void querySkuDetails(Activity act, List<String> skusList, String itemType,
                                IResult<List<SkuDetailInfo>> callback) {
        List<SkuDetailInfo> details = new ArrayList<>();
        try {
            JSONArray products = RevenueServer.loadCatalogue().getJSONArray("confList");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (skusList.contains(product.getString("productId"))) {
                    SkuDetailInfo detail = new SkuDetailInfo();
                    detail.productId = product.getString("productId");
                    detail.type = itemType;
                    detail.price = product.getDouble("srcAmount");
                    details.add(detail);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onSuccess(details, null);
    }

    @Override
    public boolean isPayingStatus() {
        return paying;
    }
}
