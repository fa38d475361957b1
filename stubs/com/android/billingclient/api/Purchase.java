// Stand-in for Play Billing's Purchase.
package com.android.billingclient.api;

public final class Purchase {
    public final String productId;

    public Purchase(String productId) {
        this.productId = productId;
    }

    /** 1: purchased. */
    public int getPurchaseState() {
        // Always purchased here; Play Billing's Purchase reads the state from its purchase data.
        return 1;
    }

    public boolean isAcknowledged() {
        return false;
    }
}
