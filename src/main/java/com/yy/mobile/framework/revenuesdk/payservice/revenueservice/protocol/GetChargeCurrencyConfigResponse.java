/*
 * Parses the server's charge-currency configuration JSON into a currency type and a list of
 * ProductInfo objects, all within the constructor; callers then read the public fields directly.
 */
package com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol;

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list: {"currencyType":1,"confList":[{"productId":..,"cid":..,"srcAmount":..}]}.
 */
public class GetChargeCurrencyConfigResponse {
    public int currencyType;
    public List<ProductInfo> confList = new ArrayList<>();

    public GetChargeCurrencyConfigResponse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // getInt, getJSONArray and getString throw JSONException when their key is missing, so a
        // reply without currencyType, confList or any item's productId fails the whole parse.
        currencyType = jsonObject.getInt("currencyType");
        JSONArray array = jsonObject.getJSONArray("confList");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ProductInfo productInfo = new ProductInfo();
            productInfo.productId = item.getString("productId");
            // cid and srcAmount are optional: a missing cid becomes 0 and a missing srcAmount
            // becomes NaN.
            productInfo.cid = item.optInt("cid");
            productInfo.srcAmount = item.optDouble("srcAmount");
            confList.add(productInfo);
        }
    }
}
