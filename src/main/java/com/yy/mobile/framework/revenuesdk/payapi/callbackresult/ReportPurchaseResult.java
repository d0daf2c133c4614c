/*
 * Immutable: the data and the signature of the reported purchase, both fixed at construction and
 * read through getters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

/**
 * The purchase the server took a report of.
 */
public class ReportPurchaseResult {
    private final String purchaseData;
    private final String purchaseSign;

    public ReportPurchaseResult(String purchaseData, String purchaseSign) {
        this.purchaseData = purchaseData;
        this.purchaseSign = purchaseSign;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getPurchaseSign() {
        return purchaseSign;
    }
}
