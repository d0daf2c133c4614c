/*
 * A namespace class. It holds only the CReportResponse record type and has no behaviour of its
 * own.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.reporter;

/**
 * The statistics reports of a purchase.
 */
public class HiidoReport {

    /**
     * One report: the event and what is known of the request when it happens.
     */
    public static class CReportResponse {
        /**
         * Every field is public and mutable. Delay, times and codes are kept as text and stay null
         * until set, while only mPaysource and mUid are numeric and start at 0.
         */
        public String mEventId;
        public String mEventaliae;
        public String mErrCode;
        public String mErrMsg;
        public String mDelay;
        public String mServiceName;
        public String mFunctionName;
        public String mPageId;
        public String mConfigTraceId;
        public String mOrderId;
        public String mPurchaseTime;
        public String mGPOrderId;
        public String mPayTraceId;
        public int mPaysource;
        public long mUid;
    }
}
