/*
 * Runs one of several UI actions for the main activity, chosen by the action code given at
 * construction, so one Runnable type can be posted to the WebView or a handler. Most codes call a
 * named JavaScript function in the activity's WebView and pass the result to a JsResultCallback
 * tagged with its own code. Other codes start sign-in, show a loaded interstitial ad, open an
 * external page, query product details from the billing client, or hide the system bars. Code 5
 * posts code 3 when no interstitial is loaded, and PurchaseListener posts codes 10, 11 and 12
 * after a purchase query.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.elnonor.brix.MainActivity;
import com.google.android.gms.internal.ads.he;
import com.google.android.gms.internal.ads.mj;
import com.google.android.gms.internal.play_billing.n2_2;

import adlog.AdLog;
import adservice.AdService;
import adservice.ContentCallbackAdapter;
import billing.Product;
import billing.QueryTask;
import billing.StoreClient;
import billing.StoreResult;
import billing.StoreResults;
import collect.ArrayImmutableList;
import collect.ImmutableLists;
import collect.ListCursor;
import compat.CutoutCompat;
import compat.InsetsCompat;
import events.BillingEvents;
import fullscreen.FullScreenAd;
import games.GamesClients;
import logging.BillingLogger;
import query.ProductQuery;
import runtime.Checks;
import signin.SignInClient;
import timeout.TimeoutTask;
import util.Holder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class ActivityTask implements Runnable {
   /**
    * Selects the branch in run; any code without its own case, such as 14 or a negative value,
    * takes the default branch that calls retry().
    */
   public final int action;
   /**
    * Activity whose webView, interstitialAd and billingClient fields are read when run executes,
    * not when the task is built, so later changes to those fields are seen.
    */
   public final MainActivity activity;

   public ActivityTask(MainActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public void run() {
      MainActivity mainActivity;
      WebView webView;
      ValueCallback callback;
      int state;
      // Each WebView branch calls Checks.throwUninitialized when the activity's webView field is
      // still null, so running a task before the activity assigns it fails with an exception.
      switch (this.action) {
         case 0:
            mainActivity = this.activity;
            state = MainActivity.state;
            Checks.checkParameter("this$0", mainActivity);
            webView = mainActivity.webView;
            if (webView != null) {
               // The callback code does not always match the action code: actions 0 to 3 use
               // callback codes 0 to 3, but action 10 uses 6, 11 uses 8, 12 uses 7, 13 uses 10 and
               // the default uses 9.
               callback = new JsResultCallback(0);
               webView.evaluateJavascript("backgr(0)", callback);
               return;
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         case 1:
            mainActivity = this.activity;
            state = MainActivity.state;
            Checks.checkParameter("this$0", mainActivity);
            webView = mainActivity.webView;
            if (webView != null) {
               callback = new JsResultCallback(1);
               webView.evaluateJavascript("backgr(1)", callback);
               return;
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         case 2:
            mainActivity = this.activity;
            state = MainActivity.state;
            Checks.checkParameter("this$0", mainActivity);
            webView = mainActivity.webView;
            if (webView != null) {
               callback = new JsResultCallback(2);
               webView.evaluateJavascript("ad1()", callback);
               return;
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         case 3:
            mainActivity = this.activity;
            state = MainActivity.state;
            Checks.checkParameter("this$0", mainActivity);
            webView = mainActivity.webView;
            if (webView != null) {
               callback = new JsResultCallback(3);
               webView.evaluateJavascript("retry(2)", callback);
               return;
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         case 4:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            // Any exception from connect is swallowed so the authentication check below still
            // runs, and BillingSignInHandler receives its outcome.
            SignInClient signInClient = GamesClients.signInClient();

            try {
               signInClient.connect();
            } catch (Exception ignored) {
            }

            signInClient.isAuthenticated().addOnCompleteListener(new BillingSignInHandler(mainActivity));
            return;
         case 5:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            // A null interstitialAd means no ad is loaded; AdLoadCallback sets it to null when a
            // load fails. In that case code 3 is posted to call retry(2) in the page instead.
            FullScreenAd ad = mainActivity.interstitialAd;
            if (ad != null) {
               // The content callback is attached to the ad's underlying service before the ad is
               // shown; if that service is null, no callback is set but the ad is still shown.
               InterstitialCallback contentCallback = new InterstitialCallback(mainActivity);
               mj adImpl = (mj) ad;
               try {
                  if (false) {
                     throw (RemoteException) null;
                  }
                  AdService service = adImpl.c;
                  if (service != null) {
                     service.setContentCallback(new ContentCallbackAdapter(contentCallback));
                  }
               } catch (RemoteException e) {
                  // A RemoteException while attaching the callback is logged as a warning and does
                  // not stop the ad from being shown.
                  AdLog.warn("#007 Could not call remote method.", e);
               }
               // The field is read again and the ad is shown only if it is still non-null at this
               // point.
               ad = mainActivity.interstitialAd;
               if (ad != null) {
                  ad.show(mainActivity);
               }
            } else {
               webView = mainActivity.webView;
               if (webView != null) {
                  Runnable retryTask = new ActivityTask(mainActivity, 3);
                  webView.post(retryTask);
               } else {
                  Checks.throwUninitialized("webView");
                  throw null;
               }
            }
            return;
         case 6:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            // Opens a fixed profile page as a VIEW intent limited to one browser package;
            // startActivity throws ActivityNotFoundException if that package is not installed.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.instagram.com/examplestudio/"));
            intent.setPackage("com.android.chrome");
            mainActivity.startActivity(intent);
            return;
         case 7:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            // Builds a one-item list for the in-app product "noads" and queries its details.
            // BillingSignInHandler.launchBillingFlow then receives the result, either later from
            // the query or at once with an empty list when the query cannot start.
            Holder builder = new Holder();
            he he = new he();
            he.a = "noads";
            he.b = "inapp";
            Product product = new Product(he);
            ListCursor emptyCursor = ImmutableLists.EMPTY_CURSOR;
            Object[] products = new Object[]{product};
            // Rejects a null element before the list is wrapped; with the single product here, the
            // loop runs exactly once.
            for (int index = 0; index < 1; index++) {
               if (products[index] == null) {
                  throw new NullPointerException(new StringBuilder(20).append("at index ").append(index).toString());
               }
            }
            ArrayImmutableList productList = new ArrayImmutableList(1, products);
            if (productList.isEmpty()) {
               throw new IllegalArgumentException("Product list cannot be empty.");
            }

            // Collects the distinct product types, skipping play_pass_subs, and rejects a list
            // that mixes types. With only the "inapp" product the set has size 1, so the check
            // passes.
            Set productType = (Set)(new HashSet());
            ListCursor cursor = productList.listIterator(0);

            while(cursor.hasMore()) {
               Product item = (Product)cursor.nextItem();
               if (!"play_pass_subs".equals(item.productType)) {
                  productType.add(item.productType);
               }
            }

            if (productType.size() > 1) {
               throw new IllegalArgumentException("All products should be of the same product type.");
            }

            // The built list goes into the holder that ProductQuery reads when the query runs.
            builder.value = n2_2.o(productList);
            ProductQuery listener = new ProductQuery(builder);
            StoreClient client = mainActivity.billingClient;
            if (client == null) {
               Checks.throwUninitialized("billingClient");
               throw null;
            }

            BillingSignInHandler handler = new BillingSignInHandler(mainActivity);
            StoreResult result;
            ArrayList list;
            // Each of the three failure paths logs a billing event with code 2, 20 or 25 and 7 as
            // the second argument. Each then falls through to launchBillingFlow with an empty
            // list.
            if (!client.isReady()) {
               BillingLogger logger = client.logger;
               result = StoreResults.DISCONNECTED;
               logger.log(BillingEvents.failure(2, 7, result));
               list = new ArrayList();
            } else if (!client.productDetailsSupported) {
               com.google.android.gms.internal.play_billing.p_2.e("BillingClient", "Querying product details is not supported.");
               BillingLogger logger = client.logger;
               result = StoreResults.NOT_SUPPORTED;
               logger.log(BillingEvents.failure(20, 7, result));
               list = new ArrayList();
            } else {
               // runAsync schedules the query with a 30000 ms timeout whose TimeoutTask also
               // reports to handler. A non-null return means the query is under way and handler
               // will be called later, so run returns here.
               if (client.runAsync(new QueryTask(client, listener, handler, 0), 30000L, new TimeoutTask(client, handler, 8), client.resultHandler()) != null) {
                  return;
               }
               // A null return means the query could not be scheduled: connection states 0 and 3
               // give DISCONNECTED, and any other state gives TIMED_OUT.
               result = client.connectionState != 0 && client.connectionState != 3 ? StoreResults.TIMED_OUT : StoreResults.DISCONNECTED;
               client.logger.log(BillingEvents.failure(25, 7, result));
               list = new ArrayList();
            }

            handler.launchBillingFlow(result, list);
            return;
         case 8:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            // Opens the app's store listing page through the same browser-package-limited VIEW
            // intent as code 6, with the same failure if that package is missing.
            Intent storeIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.elnonor.brix"));
            storeIntent.setPackage("com.android.chrome");
            mainActivity.startActivity(storeIntent);
            return;
         case 9:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            // On API 30 and above, both status and navigation bars are hidden through the insets
            // controller. On API 28 and above, the cutout mode is also set, so devices on API 28
            // or 29 get only the cutout change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               InsetsCompat.prepareWindow(this.activity.getWindow());
               WindowInsetsController insetsController = this.activity.getWindow().getInsetsController();
               if (insetsController != null) {
                  insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                  InsetsCompat.applyBarsBehavior(insetsController);
               }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               CutoutCompat.applyCutoutMode(this.activity.getWindow().getAttributes());
            }

            return;
         case 10:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            webView = mainActivity.webView;
            if (webView != null) {
               callback = new JsResultCallback(6);
               webView.evaluateJavascript("ad1()", callback);
               return;
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         case 11:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            webView = mainActivity.webView;
            if (webView != null) {
               callback = new JsResultCallback(8);
               webView.evaluateJavascript("ad2()", callback);
               return;
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         case 12:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            webView = mainActivity.webView;
            if (webView != null) {
               callback = new JsResultCallback(7);
               webView.evaluateJavascript("ad0()", callback);
               return;
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         case 13:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            webView = mainActivity.webView;
            if (webView != null) {
               callback = new JsResultCallback(10);
               webView.evaluateJavascript("retry(3)", callback);
               return;
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
         // Covers every code not listed above, including 14 and higher and all negative values.
         default:
            mainActivity = this.activity;
            Checks.checkParameter("this$0", mainActivity);
            webView = mainActivity.webView;
            if (webView != null) {
               callback = new JsResultCallback(9);
               webView.evaluateJavascript("retry()", callback);
            } else {
               Checks.throwUninitialized("webView");
               throw null;
            }
      }
   }
}
