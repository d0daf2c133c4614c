/*
 * Keeps purchase status records in a private SharedPreferences file, one JSON string per key
 * joined from product id, uid and order id. Save writes or overwrites a record and delete removes
 * it. One read returns every record and the other returns a single record through the callback.
 * Callbacks run synchronously on the caller's thread with a null bean. All errors in encoding or
 * decoding JSON become IllegalStateException.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseStatusInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local record of each purchase's status, one JSON record per product, uid and order in the
 * app's SharedPreferences.
 */
public class PurchaseStatusImpl {
    private static final String PREFS = "revenue_purchase_status";

    /**
     * Saving again with the same product, uid and order replaces the earlier record. A null string
     * field is left out of the JSON, and parse later turns it back into null.
     */
    public static void savePurchaseStatus(Context context, PurchaseStatusInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", info.uid);
            json.put("status", info.status);
            json.put("chorderid", info.chorderid);
            json.put("productId", info.productId);
            json.put("orderId", info.orderId);
            json.put("purchaseData", info.purchaseData);
            json.put("purchaseSign", info.purchaseSign);
            // The key is written as, for example, "coins_60|10001|A1". apply() makes the record
            // visible to reads at once and writes it to disk later.
            prefs(context).edit().putString(key(info.productId, String.valueOf(info.uid), info.orderId), json.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The uid goes through String.valueOf exactly as in save, so a long uid of 10001 finds the key
     * "coins_60|10001|A1".
     */
    public static void deletePurchaseStatus(Context context, String productId, long uid, String orderId) {
        prefs(context).edit().remove(key(productId, String.valueOf(uid), orderId)).apply();
    }

    /**
     * Parses every value in the file, so it assumes only this class writes there. An empty file
     * gives an empty list, and the order of records is not defined.
     */
    public static void readAllPurchaseStatus(Context context, IResult<List<PurchaseStatusInfo>> result) {
        List<PurchaseStatusInfo> list = new ArrayList<>();
        for (Object record : prefs(context).getAll().values()) {
            list.add(parse((String) record));
        }
        result.onSuccess(list, null);
    }

    public static void readPurchaseStatus(Context context, String productId, String uid, String orderId,
                                          IResult<PurchaseStatusInfo> result) {
        // This uid is already text and must match String.valueOf of the saved long. For example,
        // "10001" matches, but "010001" does not.
        String record = prefs(context).getString(key(productId, uid, orderId), null);
        if (record == null) {
            // A missing record is reported through onFail with code -1 and a null bean.
            result.onFail(-1, "no purchase status of " + productId + " for order " + orderId, null);
        } else {
            result.onSuccess(parse(record), null);
        }
    }

    private static PurchaseStatusInfo parse(String record) {
        try {
            JSONObject json = new JSONObject(record);
            PurchaseStatusInfo info = new PurchaseStatusInfo();
            // uid and status are required, so a record without them throws; the string fields are
            // optional.
            info.uid = json.getLong("uid");
            info.status = json.getInt("status");
            info.chorderid = json.optString("chorderid", null);
            info.productId = json.optString("productId", null);
            info.orderId = json.optString("orderId", null);
            info.purchaseData = json.optString("purchaseData", null);
            info.purchaseSign = json.optString("purchaseSign", null);
            return info;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the three parts with "|" into one key; a null part becomes the text "null".
     */
    private static String key(String productId, String uid, String orderId) {
        return productId + "|" + uid + "|" + orderId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
