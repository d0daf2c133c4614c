// Stand-in for the risk control SDK's verification callback, an outside SDK that can't be had here.
package com.platform.riskcontrol.sdk.core;

public interface IVerifyResult<T> {
    void onVerifyResult(T verifytoken, int result);
}
