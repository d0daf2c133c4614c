/*
 * Extends IResult with progress hooks: onPayStart, which has no data, and onPayStatus, which
 * brings a step and its bean alongside the final onSuccess or onFail.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;

/**
 * The answer of a payment, with its steps on the way.
 */
public interface IPayCallback<T> extends IResult<T> {
    void onPayStart();

    void onPayStatus(PurchaseStatus status, PayCallBackBean payCallBackBean);
}
