/*
 * The map is stored and returned as the same object, so changes made to it by the caller show
 * through the result.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

import java.util.Map;

/**
 * The user's balance by currency type.
 */
public class MyBalanceResult {
    private final Map<Integer, Long> balances;

    public MyBalanceResult(Map<Integer, Long> balances) {
        this.balances = balances;
    }

    public Map<Integer, Long> getBalances() {
        return balances;
    }
}
