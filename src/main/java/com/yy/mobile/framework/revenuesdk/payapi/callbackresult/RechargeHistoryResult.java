/*
 * Holds the records list as given; Record is a mutable row with a whole-number amount.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

import java.util.List;

/**
 * The user's recharges, newest last.
 */
public class RechargeHistoryResult {
    private final List<Record> records;

    public RechargeHistoryResult(List<Record> records) {
        this.records = records;
    }

    public List<Record> getRecords() {
        return records;
    }

    public static class Record {
        public String orderId;
        public String productId;
        public long amount;
    }
}
