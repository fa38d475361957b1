// Stand-in for Play Billing's client, under the names BillingSignInHandler uses.
package billing;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import logging.BillingLogger;

public class BillingClient extends StoreClient {
    public final BillingLogger eventLogger = logger;
    public boolean subscriptionsSupported;
    public boolean extraParamsSupported;
    public boolean multiItemSupported;
    public boolean pendingPurchasesSupported;
    public boolean alternativeBillingSupported;
    public boolean skuOfferSupported;
    public boolean purchasesInApp;
    public final String versionName = "6.0.1";
    public Context context;

    public Future submit(Callable task, long timeoutMs, Runnable onTimeout, Handler timeoutHandler) {
        return runAsync(task, timeoutMs, onTimeout, timeoutHandler);
    }
}
