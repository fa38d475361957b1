// Stand-in for Play Billing's result constants.
package billing;

public class BillingResponses {
    public static final StoreResult OK = new StoreResult(0, "");
    public static final StoreResult SERVICE_DISCONNECTED = new StoreResult(-1, "Service connection is disconnected.");
    public static final StoreResult TIMEOUT = new StoreResult(-3, "Timeout communicating with service.");
    public static final StoreResult SUBSCRIPTIONS_NOT_SUPPORTED = new StoreResult(-2, "Client does not support subscriptions.");
    public static final StoreResult EXTRA_PARAMS_NOT_SUPPORTED = new StoreResult(-2, "Client does not support extra params.");
    public static final StoreResult MULTI_ITEM_NOT_SUPPORTED = new StoreResult(-2, "Client does not support multi-item purchases.");
    public static final StoreResult PRODUCT_DETAILS_NOT_SUPPORTED = new StoreResult(-2, "Client does not support ProductDetails.");
    public static final StoreResult SKU_OFFER_NOT_SUPPORTED = new StoreResult(-2, "Client does not support offer_id_token.");
    public static final StoreResult FLOW_LAUNCHED = OK;
    public static final StoreResult USER_CANCELED = new StoreResult(1, "User canceled.");
}
