/*
 * Holds the account records RevenueService parses for command 1046, one Record per JSON entry in
 * the order the server sent them. The constructor keeps the caller's list itself and does not copy
 * it.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

import java.util.List;

/**
 * The user's account history, newest last.
 */
public class RevenueRecordResult {
    private final List<Record> records;

    public RevenueRecordResult(List<Record> records) {
        this.records = records;
    }

    public List<Record> getRecords() {
        return records;
    }

    /**
     * One change of a balance: positive for a credit, negative for a debit.
     */
    public static class Record {
        public int currencyType;
        public long amount;
        public String description;
    }
}
