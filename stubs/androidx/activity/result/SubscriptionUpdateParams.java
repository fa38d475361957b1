// Stand-in for Play Billing's BillingFlowParams.SubscriptionUpdateParams.
package androidx.activity.result;

public final class SubscriptionUpdateParams {
    public Object oldPurchaseToken;
    public int prorationModeValue;
    public int replacementModeValue;
    public Object externalTransactionId;

    /**
     * Unlike Play Billing, this ignores the builder, so every field stays null or zero.
     */
    public SubscriptionUpdateParams(Object builder) {
    }

    public int getReplacementMode() {
        return replacementModeValue;
    }

    public int getProrationMode() {
        return prorationModeValue;
    }
}
