// Stand-in for Play Billing's older buy-intent request.
package billing;

import android.os.Bundle;

public final class SubscriptionCallable extends PurchaseCallable {
    public SubscriptionCallable(BillingClient client, String productId, String productType, int variant) {
        super(client, 3, productId, productType, null, new Bundle());
    }
}
