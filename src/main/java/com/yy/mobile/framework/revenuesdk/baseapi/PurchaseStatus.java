/*
 * The purchase steps, each with an integer code.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

/**
 * The steps of a purchase: order, channel payment, purchase report.
 */
public enum PurchaseStatus {
    /**
     * The hundreds digit gives the stage (1 order, 2 pay, 3 report). The last digit gives the
     * outcome: 0 start, 1 success, 2 fail, and 3, cancel, only for pay. For example, PAY_FAIL is
     * 202.
     */
    ORDER_START(100),
    ORDER_SUCCESS(101),
    ORDER_FAIL(102),
    PAY_START(200),
    PAY_SUCCESS(201),
    PAY_FAIL(202),
    PAY_CANCEL(203),
    REPORT_START(300),
    REPORT_SUCCESS(301),
    REPORT_FAIL(302);

    private final int code;

    PurchaseStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
