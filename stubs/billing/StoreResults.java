// Stand-in for Play Billing's result constants, under the names the query paths use.
package billing;

public final class StoreResults extends BillingResponses {
    public static final StoreResult DISCONNECTED = SERVICE_DISCONNECTED;
    public static final StoreResult NOT_SUPPORTED = PRODUCT_DETAILS_NOT_SUPPORTED;
    public static final StoreResult TIMED_OUT = TIMEOUT;
    public static final StoreResult INVALID_ARGUMENT = new StoreResult(5, "Invalid product type.");
}
