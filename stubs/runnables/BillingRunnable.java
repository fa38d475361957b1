// Stand-in for Play Billing's delivery of a failed flow to the purchases listener.
package runnables;

import billing.BillingClient;
import billing.BillingResult;
import billing.BillingService;

public final class BillingRunnable implements Runnable {
    public final BillingClient client;
    public final BillingResult result;

    public BillingRunnable(BillingClient client, BillingResult result, int variant) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void run() {
        ((BillingService) client).listener.handlePurchases(result, null);
    }
}
