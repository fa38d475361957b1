// Stand-in for Play Billing's client as the app builds it: connects at once, knows the one product
// "noads", and owns nothing unless a test adds a purchase to purchases.
package billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.callbacks.BillingSignInHandler;

public final class BillingService extends BillingClient {
    public static final Map<String, String> PRODUCTS = Collections.singletonMap("noads", "inapp");
    public static final List<Purchase> purchases = new ArrayList<>();
    /** The client the purchase screen reports to. */
    public static BillingService live;
    public final BillingSignInHandler listener;

    public BillingService(Context context, BillingSignInHandler listener) {
        this.context = context;
        this.listener = listener;
        live = this;
    }

    /**
     * Never calls stateListener, unlike Play Billing, which reports setup finished to it.
     */
    public void connect(Object stateListener) {
        connectionState = 2;
        productDetailsSupported = true;
        subscriptionsSupported = true;
        extraParamsSupported = true;
        multiItemSupported = true;
        pendingPurchasesSupported = true;
        skuOfferSupported = true;
        purchasesInApp = true;
    }
}
