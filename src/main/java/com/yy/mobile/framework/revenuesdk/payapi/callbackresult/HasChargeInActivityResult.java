/*
 * Immutable: the single flag is fixed at construction and read through isHasCharge.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

/**
 * Whether the user has recharged, for the first-charge activity.
 */
public class HasChargeInActivityResult {
    private final boolean hasCharge;

    public HasChargeInActivityResult(boolean hasCharge) {
        this.hasCharge = hasCharge;
    }

    public boolean isHasCharge() {
        return hasCharge;
    }
}
