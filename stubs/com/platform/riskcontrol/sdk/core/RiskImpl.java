// Stand-in for the risk control SDK, an outside SDK that can't be had here. The real one shows a
// verification view to a person; no person can answer one here, so this answers the result that a
// test's call set, refusing (-1) until one is set.
package com.platform.riskcontrol.sdk.core;

public class RiskImpl {
    private static final RiskImpl INSTANCE = new RiskImpl();
    private String verifyToken;
    private int verifyResult = -1;

    public static RiskImpl getRiskImpl() {
        return INSTANCE;
    }

    /**
     * The answer of every later verification: 0 passed, anything else refused.
     */
    public void setVerifyResult(String verifyToken, int verifyResult) {
        this.verifyToken = verifyToken;
        this.verifyResult = verifyResult;
    }

    public void showVerifyViewWithInfoString(String info, IVerifyResult<String> result) {
        result.onVerifyResult(verifyToken, verifyResult);
    }
}
