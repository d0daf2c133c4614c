/*
 * Splits sending into two steps: obtainRequest builds a request for a command and its params, and
 * sendRequest sends it. Answers then reach an IRevenueServiceListener together with the command
 * they belong to.
 */
package com.yy.mobile.framework.revenuesdk.payservice.revenueservice;

import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.IRequest;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response.IResponse;

/**
 * Sends requests to the revenue server and hands its answers to the listener.
 */
public interface IRevenueService {

    IRequest obtainRequest(int cmd, RequestParams params);

    void sendRequest(IRequest request);

    interface IRevenueServiceListener {
        void onRevenueResponse(int command, IResponse response);
    }
}
