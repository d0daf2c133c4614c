/*
 * Gives the request an answer belongs to, its parsed data, a success flag, a numeric code and a
 * message, so callers can branch on the outcome.
 */
package com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response;

import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.IRequest;

/**
 * The revenue server's answer to a request (none for a push), with its data parsed into the
 * command's result class.
 */
public interface IResponse {
    IRequest getRequest();

    Object getResponseData();

    boolean isSuccess();

    int getResponseCode();

    String getMessage();
}
