/*
 * Holds what every request shares: app and user identity, token, channel and currency, the context
 * and callbacks, and the settings used to send it. RevenueService reads cmd, retry and timeout
 * values from here, or from the request's ext param when that is a RequestParams.
 * ReportPurchaseReqParams.clone copies every field declared here by reflection, so a field added
 * here is copied too.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

import android.content.Context;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.IToken;

/**
 * What every request to the revenue server carries. Its text and number fields are written into
 * the request's JSON; the context and the callbacks stay on this side.
 */
public class RequestParams {
    private int appId;
    private long uid;
    private String token;
    private long sid;
    private int usedChannel;
    private int currencyType;
    private String clientVersion;
    private Context context;
    /**
     * A raw IResult, so its result type is never checked against the command.
     */
    private IResult callback;
    private long requestTime;
    private String traceid;
    /**
     * RevenueService.obtainRequest overwrites this with the command being built.
     */
    private int cmd;
    /**
     * The number of resends allowed after the first send. With 2 there are up to three sends; with
     * 0 or less there is only one.
     */
    private int retryCount;
    /**
     * The wait in milliseconds between a failed attempt and its resend.
     */
    private int intervalMs;
    /**
     * The per-attempt timeout in milliseconds. At 0 or less no timer is armed, so an attempt ends
     * only on an answer or a request error.
     */
    private int timeOutMs;
    /**
     * With 1, a server answer whose result is neither 1 nor -20 is retried like a failed attempt
     * while resends remain. Any other value passes every answer on.
     */
    private int retryType;
    private IToken tokenCallback;
    private int from;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public int getUsedChannel() {
        return usedChannel;
    }

    public void setUsedChannel(int usedChannel) {
        this.usedChannel = usedChannel;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public IResult getCallback() {
        return callback;
    }

    public void setCallback(IResult callback) {
        this.callback = callback;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getIntervalMs() {
        return intervalMs;
    }

    public void setIntervalMs(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public int getTimeOutMs() {
        return timeOutMs;
    }

    public void setTimeOutMs(int timeOutMs) {
        this.timeOutMs = timeOutMs;
    }

    public int getRetryType() {
        return retryType;
    }

    public void setRetryType(int retryType) {
        this.retryType = retryType;
    }

    public IToken getTokenCallback() {
        return tokenCallback;
    }

    public void setTokenCallback(IToken tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
