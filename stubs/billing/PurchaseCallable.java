// Stand-in for Play Billing's buy-intent request: a known product gets a buy intent, any other
// the item-unavailable code.
package billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.Callable;

public class PurchaseCallable implements Callable<Bundle> {
    public final BillingClient client;
    public final String productId;
    public final String productType;

    /**
     * Drops apiVersion, params and extras, which the real request passes on to the Play Store
     * service.
     */
    public PurchaseCallable(BillingClient client, int apiVersion, String productId, String productType, BillingFlowParams params, Bundle extras) {
        this.client = client;
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        if (!productType.equals(BillingService.PRODUCTS.get(productId))) {
            bundle.putInt("RESPONSE_CODE", 4);
            bundle.putString("DEBUG_MESSAGE", "Item unavailable: " + productId);
            return bundle;
        }
        Intent buy = new Intent("billing.BUY").putExtra("productId", productId);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(client.context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
