/*
 * Immutable: both balances are whole longs fixed at construction, one for the source side and one
 * for the destination side of the exchange.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

/**
 * The two balances after an exchange.
 */
public class ExchangeResult {
    private final long srcBalance;
    private final long destBalance;

    public ExchangeResult(long srcBalance, long destBalance) {
        this.srcBalance = srcBalance;
        this.destBalance = destBalance;
    }

    public long getSrcBalance() {
        return srcBalance;
    }

    public long getDestBalance() {
        return destBalance;
    }
}
