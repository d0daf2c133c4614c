/*
 * Lets a request carry a caller's ext param and exposes its sequence string and command number.
 */
package com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request;

/**
 * A request to the revenue server. The ext param is handed back with the answer.
 */
public interface IRequest {
    Object getExtParam();

    void setExtParam(Object extParam);

    String getReqSeq();

    int getReqCommand();
}
