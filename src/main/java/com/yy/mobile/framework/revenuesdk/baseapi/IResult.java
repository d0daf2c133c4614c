/*
 * Two-way completion of an asynchronous SDK call: a result or a code with a reason, each with a
 * bean that callers must allow to be null.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

/**
 * The answer of an asynchronous call of the SDK.
 */
public interface IResult<T> {
    void onSuccess(T result, PayCallBackBean payCallBackBean);

    void onFail(int code, String failReason, PayCallBackBean payCallBackBean);
}
