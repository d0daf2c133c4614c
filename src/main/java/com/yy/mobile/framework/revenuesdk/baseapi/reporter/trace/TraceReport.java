/*
 * Two pieces of shared state for purchase tracing: a singleton cache of TraceInfo by key, and a
 * static page id and trace id that Companion updates together. TraceInfo's constructor reads
 * pageId, so setPageId must run before events of a page are created. doReport turns a TraceInfo
 * into JSON through FieldUtil and writes it at info level. onOrderResult only delegates to
 * doReport.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.reporter.trace;

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.FieldUtil;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.TraceIdUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the trace events of a purchase until they complete and writes each report as one JSON
 * line to the log.
 */
public class TraceReport {
    public static final Companion Companion = new Companion();
    private static final String TAG = "TraceReport";
    private static final TraceReport INSTANCE = new TraceReport();
    /**
     * Package-private so that TraceInfo's constructor can read it. It is shared by every instance
     * and keeps its initial value until setPageId runs.
     */
    static String pageId = "";
    private static String traceId = "";
    /**
     * Guarded only through the synchronized set and get. put replaces any earlier info under the
     * same key, and no method here removes entries.
     */
    private final Map<String, TraceInfo> cache = new HashMap<>();

    public static TraceReport getInstance() {
        return INSTANCE;
    }

    public synchronized void setCacheInfo(String key, TraceInfo info) {
        cache.put(key, info);
    }

    public synchronized TraceInfo getCacheInfo(String key) {
        return cache.get(key);
    }

    public void doReport(TraceInfo info) {
        // FieldUtil keeps only non-null strings, numbers and booleans, so an event with only
        // eventId and apptime set logs just those two keys plus pageid, if pageid is non-null.
        RLog.info(TAG, new JSONObject(FieldUtil.readFields(info)).toString());
    }

    public void onOrderResult(TraceInfo info) {
        doReport(info);
    }

    public static final class Companion {

        /**
         * A new page starts a new trace.
         */
        public void setPageId(String id) {
            // Each new page gets a fresh random trace id, and getTraceId returns it until the next
            // call.
            pageId = id;
            traceId = TraceIdUtil.newTraceId();
        }

        public String getTraceId() {
            return traceId;
        }
    }
}
