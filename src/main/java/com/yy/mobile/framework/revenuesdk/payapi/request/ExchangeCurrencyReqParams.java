/*
 * Adds the destination currency type and amount to the shared request fields. Both have setters
 * only, so nothing here reads them back one at a time.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * Exchanges an amount of the currency type into the destination currency type.
 */
public class ExchangeCurrencyReqParams extends RequestParams {
    private int destCurrencyType;
    private long amount;

    public void setDestCurrencyType(int destCurrencyType) {
        this.destCurrencyType = destCurrencyType;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
