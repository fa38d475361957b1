// Stand-in for Play Billing's purchase screen host: there is no store here, so the flow ends at
// once with the purchases a test has recorded, or cancelled when there are none.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import billing.BillingResponses;
import billing.BillingService;

public final class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Purchase> bought;
        synchronized (BillingService.purchases) {
            bought = new ArrayList<>(BillingService.purchases);
        }
        if (bought.isEmpty()) {
            BillingService.live.listener.handlePurchases(BillingResponses.USER_CANCELED, null);
        } else {
            BillingService.live.listener.handlePurchases(BillingResponses.OK, bought);
        }
        finish();
    }
}
