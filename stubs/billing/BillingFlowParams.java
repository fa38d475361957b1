// Stand-in for Play Billing's BillingFlowParams.
package billing;

public final class BillingFlowParams {
    public boolean hasPackageName;
    public boolean offerPersonalized;
    public String accountId;
    public String obfuscatedProfileId;
    public Object updateParams;
    public Object extraItems;
    public Object productDetailsParamsList;

    public BillingFlowParams(int variant) {
    }
}
