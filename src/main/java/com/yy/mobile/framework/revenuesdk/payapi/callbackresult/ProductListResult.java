/*
 * An immutable result of a product query: the currency type and the list of products, both fixed
 * at construction. The list is stored and returned as the same object, so a caller that changes it
 * changes the result, as the example does when it iterates it.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;

import java.util.List;

public class ProductListResult {
    private final int currencyType;
    private final List<ProductInfo> productInfoList;

    public ProductListResult(int currencyType, List<ProductInfo> productInfoList) {
        this.currencyType = currencyType;
        this.productInfoList = productInfoList;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}
