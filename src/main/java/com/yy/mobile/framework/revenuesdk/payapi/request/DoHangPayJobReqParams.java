/*
 * Adds productId and packageName to the purchase-report fields. This productId is a separate field
 * from the inherited productid, so setting one leaves the other unchanged.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * Reports the channel's last purchase of a product, with the app's package name added.
 */
public class DoHangPayJobReqParams extends ReportPurchaseReqParams {
    private String productId;
    private String packageName;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
