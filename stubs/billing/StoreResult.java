// Stand-in for Play Billing's BillingResult, under the name the query paths use.
package billing;

public final class StoreResult extends BillingResult {
    public StoreResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
