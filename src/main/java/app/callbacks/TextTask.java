/*
 * Runs one of three billing or sign-in actions for the given text, chosen by action. Action 0
 * queries in-app purchases through the activity's billing client and sends the outcome to
 * PurchaseListener.onPurchasesUpdated. Action 1 and any other value connect the sign-in client and
 * attach a PurchaseListener in mode 1 or mode 0 to the authentication check.
 */
package app.callbacks;

import android.text.TextUtils;

import com.elnonor.brix.MainActivity;
import com.google.android.gms.internal.play_billing.l2_2;
import com.google.android.gms.internal.play_billing.n2_2;

import billing.QueryTask;
import billing.StoreClient;
import billing.StoreResult;
import billing.StoreResults;
import events.BillingEvents;
import games.GamesClients;
import logging.BillingLogger;
import runtime.Checks;
import signin.SignInClient;
import timeout.TimeoutTask;

public final class TextTask implements Runnable {
   public final int action;
   public final MainActivity activity;
   public final String text;

   public TextTask(int action, MainActivity activity, String text) {
      this.action = action;
      this.activity = activity;
      this.text = text;
   }

   @Override
   public void run() {
      switch (this.action) {
         case 0:
            MainActivity mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            String text = this.text;
            Checks.checkParameter("$text", text);
            StoreClient billingClient = mainActivity.billingClient;
            if (billingClient == null) {
               Checks.throwUninitialized("billingClient");
               throw null;
            }

            // eventCode starts at 2 for the not-ready case and is replaced by 50 or 25 in the
            // other failure branches. Every failure is logged with 9 as the second argument.
            int eventCode = 2;
            PurchaseListener listener = new PurchaseListener(2, mainActivity, text);
            BillingLogger logger;
            StoreResult result;
            if (!billingClient.isReady()) {
               logger = billingClient.logger;
               result = StoreResults.DISCONNECTED;
            } else if (TextUtils.isEmpty("inapp")) {
               com.google.android.gms.internal.play_billing.p_2.e("BillingClient", "Please provide a valid product type.");
               logger = billingClient.logger;
               result = StoreResults.INVALID_ARGUMENT;
               eventCode = 50;
            } else {
               // A non-null return means the query is scheduled with a 30000 ms timeout, and the
               // listener will be called either by the query or by TimeoutTask, so run returns
               // here.
               if (billingClient.runAsync(new QueryTask(billingClient, "inapp", listener, 2), 30000L, new TimeoutTask(billingClient, listener, 9), billingClient.resultHandler()) != null) {
                  return;
               }
               // A null return means the query could not be scheduled: connection states 0 and 3
               // give DISCONNECTED, and any other state gives TIMED_OUT.
               result = billingClient.connectionState != 0 && billingClient.connectionState != 3 ? StoreResults.TIMED_OUT : StoreResults.DISCONNECTED;
               logger = billingClient.logger;
               eventCode = 25;
            }

            logger.log(BillingEvents.failure(eventCode, 9, result));
            l2_2 emptyList = n2_2.b;
            // Every failure path reports to the same listener with the chosen result and an empty
            // list, so onPurchasesUpdated handles failures through the same route as a real
            // response.
            listener.onPurchasesUpdated(result, com.google.android.gms.internal.play_billing.b_2.e);
            return;
         case 1:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            text = this.text;
            Checks.checkParameter("$text", text);
            SignInClient signInClient = GamesClients.signInClient();

            // Any exception from connect is swallowed so the authentication check and its
            // PurchaseListener still run.
            try {
               signInClient.connect();
            } catch (Exception ignored) {
            }

            signInClient.isAuthenticated().addOnCompleteListener(new PurchaseListener(this.activity, this.text));
            return;
         default:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            text = this.text;
            Checks.checkParameter("$text", text);
            signInClient = GamesClients.signInClient();

            try {
               signInClient.connect();
            } catch (Exception ignored) {
            }

            signInClient.isAuthenticated().addOnCompleteListener(new PurchaseListener(0, this.activity, this.text));
      }
   }
}
