// Stand-in for Play Billing's queries: mode 0 answers product details for the known products,
// any other mode answers the purchases of a product type; the answer goes to the listener on the
// client's result handler.
package billing;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.callbacks.BillingSignInHandler;
import app.callbacks.PurchaseListener;
import query.ProductQuery;

public final class QueryTask implements Callable {
    public final StoreClient client;
    public final Object query;
    public final Object listener;
    public final int mode;

    public QueryTask(StoreClient client, Object query, Object listener, int mode) {
        this.client = client;
        this.query = query;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public Object call() {
        ArrayList found = new ArrayList();
        if (mode == 0) {
            for (Object item : ((ProductQuery) query).products) {
                Product product = (Product) item;
                if (product.productType.equals(BillingService.PRODUCTS.get(product.productId))) {
                    found.add(new ProductDetails(product.productId, product.productType));
                }
            }
            client.resultHandler().post(() -> ((BillingSignInHandler) listener).launchBillingFlow(BillingResponses.OK, found));
        } else {
            synchronized (BillingService.purchases) {
                for (Purchase purchase : BillingService.purchases) {
                    if (query.equals(BillingService.PRODUCTS.get(purchase.productId))) {
                        found.add(purchase);
                    }
                }
            }
            client.resultHandler().post(() -> ((PurchaseListener) listener).onPurchasesUpdated(BillingResponses.OK, found));
        }
        return null;
    }
}
