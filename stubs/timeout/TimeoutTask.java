// Stand-in for Play Billing's query time-out: the listener gets the time-out result and no items.
package timeout;

import com.google.android.gms.internal.play_billing.b_2;

import java.util.ArrayList;

import app.callbacks.BillingSignInHandler;
import app.callbacks.PurchaseListener;
import billing.StoreClient;
import billing.StoreResults;
import events.BillingEvents;

public final class TimeoutTask implements Runnable {
    public final StoreClient client;
    public final Object listener;
    public final int operation;

    public TimeoutTask(StoreClient client, Object listener, int operation) {
        this.client = client;
        this.listener = listener;
        this.operation = operation;
    }

    @Override
    public void run() {
        client.logger.log(BillingEvents.failure(24, operation == 8 ? 7 : 9, StoreResults.TIMED_OUT));
        if (operation == 8) {
            ((BillingSignInHandler) listener).launchBillingFlow(StoreResults.TIMED_OUT, new ArrayList());
        } else {
            ((PurchaseListener) listener).onPurchasesUpdated(StoreResults.TIMED_OUT, b_2.e);
        }
    }
}
