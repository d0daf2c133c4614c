/*
 * A mutable record of one trace event. The event id is fixed by the constructor, and every other
 * field is write-only through setters, apart from pageid and apptime. TraceReport.doReport reads
 * the fields by reflection through FieldUtil, so each field name becomes a JSON key in the log
 * line. Renaming a field changes the report, and a field left null is absent from it.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.reporter.trace;

/**
 * One trace event of a purchase. It starts with the page id that
 * {@code TraceReport.Companion.setPageId} last set.
 */
public class TraceInfo {
    private String eventId;
    private String pageid;
    private String traceid;
    private String uid;
    private String clientversion;
    private long apptime;
    private long completetime;
    private String orderid;
    private String url;
    private String result;
    private String returncode;
    private String prodmsg;
    private String ordermsg;
    private String paymentmsg;

    /**
     * The page id is copied at construction. A later setPageId does not change events that already
     * exist. The trace id is not copied here and must be set with setTraceid.
     */
    public TraceInfo(String eventId) {
        this.eventId = eventId;
        this.pageid = TraceReport.pageId;
    }

    public String getPageid() {
        return pageid;
    }

    public long getApptime() {
        return apptime;
    }

    public void setApptime(long apptime) {
        this.apptime = apptime;
    }

    public void setCompletetime(long completetime) {
        this.completetime = completetime;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setClientversion(String clientversion) {
        this.clientversion = clientversion;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public void setProdmsg(String prodmsg) {
        this.prodmsg = prodmsg;
    }

    public void setOrdermsg(String ordermsg) {
        this.ordermsg = ordermsg;
    }

    public void setPaymentmsg(String paymentmsg) {
        this.paymentmsg = paymentmsg;
    }
}
