/*
 * Turns sign-in activity results into a signed-in account or a logged failure code, and launches
 * one purchase flow for each queried product through the activity's billing client. It also reacts
 * to purchase updates by posting work to the activity's web view, and after a successful
 * authentication check it connects a games client and attaches listeners. Every method works
 * through the single MainActivity in `activity`, whose billingClient and webView must already be
 * set, or Checks.fail is called. The billing path checks client capabilities in a fixed order,
 * builds a Bundle of purchase extras, submits a request with a 5000 ms limit, then starts
 * ProxyBillingActivity with the returned pending intent.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.activity.ParamsSeed;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.SubscriptionUpdateParams;

import apierrors.ApiException;
import apihelpers.ApiExceptions;
import authapi.GoogleSignInApis;
import authclient.SignInClient;
import authresult.SignInResult;
import authstate.AuthResult;
import billing.BillingClient;
import billing.BillingFlowParams;
import billing.BillingResponses;
import billing.BillingResult;
import billing.ProductDetails;
import billing.ProductDetailsParams;
import billing.PurchaseCallable;
import billing.SubscriptionCallable;
import billingevents.LogFactory;
import checks.Checks;
import gamesclient.ApiClientBuilder;
import helpers.BillingHelper;
import listeners.ResultListener;
import runnables.BillingRunnable;
import tasks.AuthTaskListener;
import tasks.CallbackListener;
import tasks.Executors;
import tasks.PendingTask;
import tasks.TaskExecutor;
import tasks.TaskImpl;
import taskutil.Tasks;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.elnonor.brix.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.AdsIds;
import com.google.android.gms.internal.play_billing.BillingLog;
import com.google.android.gms.internal.play_billing.ImmutableList;

import games.signin.PlayGamesSdk;
import games.signin.SdkInstanceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One instance serves as both the activity-result callback for sign-in and the listener for the
 * authentication task, and every callback goes back to the same activity.
 */
public final class BillingSignInHandler implements ActivityResultCallback, AuthTaskListener {

    /**
     * The activity that owns the billing client, the web view and the launching intent used below,
     * and the context for starting the purchase activity.
     */
    public final MainActivity activity;

    public BillingSignInHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // The callback receives an untyped object and assumes it is an ActivityResult; any other
        // type fails here with ClassCastException.
        ActivityResult result = (ActivityResult) obj;
        int sessionCount = MainActivity.sessionCount;
        Checks.requireParam("this$0", this.activity);
        // Only RESULT_OK results are parsed. A cancelled or failed sign-in result is dropped
        // without logging.
        if (result.getResultCode() == Activity.RESULT_OK) {
            SignInClient signInClient = GoogleSignInApis.client;
            // The fallback status applies when the result carries no data intent, or when it has
            // no account and no status extra.
            Status status = Status.RESULT_INTERNAL_ERROR;
            Intent intent = result.getData();
            SignInResult signInResult;
            // There are three cases. No intent gives internal error. An intent without an account
            // gives its "googleSignInStatus" extra or the fallback. An intent with an account
            // gives success, whatever status extra it also holds.
            if (intent == null) {
                signInResult = new SignInResult(null, status);
            } else {
                Status statusExtra = (Status) intent.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount accountExtra = (GoogleSignInAccount) intent.getParcelableExtra("googleSignInAccount");
                if (accountExtra == null) {
                    signInResult = new SignInResult(null, statusExtra != null ? statusExtra : status);
                } else {
                    signInResult = new SignInResult(accountExtra, Status.RESULT_SUCCESS);
                }
            }
            Status status2 = signInResult.status;
            // The task fails with an ApiException built from the status when the status isn't
            // success or the account is null. For example, an intent with no extras yields a
            // failed task carrying RESULT_INTERNAL_ERROR.
            TaskImpl signInTask = (!status2.isSuccess() || signInResult.account == null) ? Tasks.forException(ApiExceptions.fromStatus(status2)) : Tasks.forAccount(signInResult.account);
            try {
                // getResultOrThrow turns a failed task back into an ApiException, so the status
                // code of the failure reaches the warning below.
                GoogleSignInAccount account = (GoogleSignInAccount) signInTask.getResultOrThrow();
            } catch (ApiException e) {
                Log.w("failed", "signInResult:failed code=" + e.status.getStatusCode());
            }
        }
    }

    /**
     * Takes the outcome of a product-details query and runs the whole launch sequence once per
     * product. A non-zero response code or an empty list only logs the code and debug message. A
     * rejection never throws to the caller; it is logged and posted through the billing client's
     * handler.
     */
    public final void launchBillingFlow(BillingResult billingResult, ArrayList productDetails) {
        int i;
        Checks.requireParam("this$0", this.activity);
        Checks.requireParam("billingResult", billingResult);
        if(billingResult.responseCode != 0 || productDetails.isEmpty()) {
            Log.e("ProductDetails", "Error " + billingResult.responseCode + ": " + billingResult.debugMessage);
        } else {
            Iterator it = productDetails.iterator();
            MainActivity activity = this.activity;
            while (it.hasNext()) {
                ProductDetails productDetail = (ProductDetails) it.next();
                // The builder starts from a null seed, and its productDetails and offerToken
                // fields are assigned directly rather than through setters.
                BillingHelper builder = new BillingHelper((ParamsSeed) null);
                builder.productDetails = productDetail;
                // When offerDetails() is null, no token is assigned here. The check below then
                // throws unless the builder already held a token, so a product without offer
                // details stops the whole loop.
                if (productDetail.offerDetails() != null) {
                    productDetail.offerDetails().getClass();
                    builder.offerToken = productDetail.offerDetails().offerToken;
                }
                if((ProductDetails) builder.productDetails == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                if((String) builder.offerToken == null) {
                    throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
                }
                // Each product is wrapped in its own one-element list, so params always holds
                // exactly one entry and the emptiness check after it cannot fire.
                List singleton = Collections.singletonList(new ProductDetailsParams(builder));
                Checks.requireExpression("singletonList(element)", singleton);
                ArrayList params = new ArrayList(singleton);
                if(params.isEmpty()) {
                    throw new IllegalArgumentException("Details of the products must be provided.");
                }
                ProductDetailsParams productDetailsParams = (ProductDetailsParams) params.get(0);
                // The type rule compares every entry after the first against the first one, with
                // "play_pass_subs" exempt. With a single entry, index 0 is skipped and nothing is
                // compared.
                for(i = 0; i < params.size(); i++) {
                    ProductDetailsParams productDetailsParams2 = (ProductDetailsParams) params.get(i);
                    if(productDetailsParams2 == null) {
                        throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                    }
                    if(i != 0 && !productDetailsParams2.productDetails.productType.equals(productDetailsParams.productDetails.productType) && !productDetailsParams2.productDetails.productType.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
                // The first product's packageName is the reference. Any later product must match
                // it unless either the first product or that product is "play_pass_subs".
                String optString = productDetailsParams.productDetails.jsonDetails.optString("packageName");
                Iterator it2 = params.iterator();
                while (it2.hasNext()) {
                    ProductDetailsParams productDetailsParams3 = (ProductDetailsParams) it2.next();
                    if(!productDetailsParams.productDetails.productType.equals("play_pass_subs") && !productDetailsParams3.productDetails.productType.equals("play_pass_subs") && !optString.equals(productDetailsParams3.productDetails.jsonDetails.optString("packageName"))) {
                        throw new IllegalArgumentException("All products must have the same package name.");
                    }
                }
                BillingFlowParams billingFlowParams = new BillingFlowParams(0);
                // The flag is true only when the first product's JSON has a non-empty packageName.
                // That alone is enough to make extraParams true further down.
                billingFlowParams.hasPackageName = !params.isEmpty() && !((ProductDetailsParams) params.get(0)).productDetails.jsonDetails.optString("packageName").isEmpty();
                billingFlowParams.accountId = null;
                billingFlowParams.obfuscatedProfileId = null;
                // TextUtils.isEmpty(null) returns true, so both flags are false and this
                // exclusivity check does not throw with these arguments.
                boolean hasOldSku = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
                boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                if(hasOldSku && hasExternalTransactionId) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
                // All replacement fields are null or zero, so the request describes a fresh
                // purchase rather than replacing an existing one.
                SubscriptionUpdateParams subscriptionUpdate = new SubscriptionUpdateParams(null);
                subscriptionUpdate.oldPurchaseToken = null;
                subscriptionUpdate.prorationModeValue = 0;
                subscriptionUpdate.replacementModeValue = 0;
                subscriptionUpdate.externalTransactionId = null;
                billingFlowParams.updateParams = subscriptionUpdate;
                billingFlowParams.extraItems = new ArrayList<>();
                billingFlowParams.offerPersonalized = false;
                billingFlowParams.productDetailsParamsList = ImmutableList.copyOf(params);
                // The activity must have created its billing client before this runs; otherwise
                // Checks.fail is called and a null throw follows.
                BillingClient billingClient = activity.billingClient;
                if(billingClient == null) {
                    Checks.fail("billingClient");
                    throw null;
                }
                BillingResult flowResult = null;
                int i2;
                // A client that isn't ready gets SERVICE_DISCONNECTED without any request.
                // Thread.interrupted() also clears the interrupt flag, so the handler post is
                // skipped once per pending interrupt.
                if(!billingClient.isReady()) {
                    billingClient.eventLogger.log(LogFactory.createEvent(2, 2, BillingResponses.SERVICE_DISCONNECTED));
                    flowResult = BillingResponses.SERVICE_DISCONNECTED;
                    if(!Thread.interrupted()) {
                        billingClient.handler.post(new BillingRunnable(billingClient, flowResult, 11));
                    }
                } else {
                    // arrayList copies extraItems, which was set to an empty list above, so the
                    // checks keyed on its size take their empty-list paths.
                    ArrayList arrayList = new ArrayList();
                    arrayList.addAll((ArrayList) billingFlowParams.extraItems);
                    ImmutableList copy = (ImmutableList) billingFlowParams.productDetailsParamsList;
                    ParamsSeed.require(arrayList.isEmpty() ? null : arrayList.get(0));
                    // copy holds the single params entry, so this first product supplies the id
                    // and type sent with the request.
                    ProductDetails productDetails2 = ((ProductDetailsParams) (copy.isEmpty() ? null : copy.get(0))).productDetails;
                    String str = productDetails2.productId;
                    String str2 = productDetails2.productType;
                    // Capability checks run in a fixed order: subscriptions, then extra params,
                    // multi-item, ProductDetails and SKU offers. The first unsupported feature
                    // decides the logged event and the result, and later checks are skipped.
                    if(str2.equals("subs") && !billingClient.subscriptionsSupported) {
                        BillingLog.log("BillingClient", "Current client doesn't support subscriptions.");
                        billingClient.eventLogger.log(LogFactory.createEvent(9, 2, BillingResponses.SUBSCRIPTIONS_NOT_SUPPORTED));
                        flowResult = BillingResponses.SUBSCRIPTIONS_NOT_SUPPORTED;
                        if(!Thread.interrupted()) {
                            billingClient.handler.post(new BillingRunnable(billingClient, flowResult, 11));
                        }
                    } else {
                        // extraParams is true as soon as any field differs from its default. For
                        // example, a product JSON with packageName "x" sets hasPackageName, which
                        // sets extraParams, which then requires extraParamsSupported.
                        boolean extraParams = (billingFlowParams.accountId == null && billingFlowParams.obfuscatedProfileId == null && (String) ((SubscriptionUpdateParams)billingFlowParams.updateParams).externalTransactionId == null && ((SubscriptionUpdateParams)billingFlowParams.updateParams).getReplacementMode() == 0 && ((SubscriptionUpdateParams)billingFlowParams.updateParams).getProrationMode() == 0 && billingFlowParams.hasPackageName == false && billingFlowParams.offerPersonalized == false) ? false : true;

                        if(extraParams && !billingClient.extraParamsSupported) {
                            BillingLog.log("BillingClient", "Current client doesn't support extra params for buy intent.");
                            i2 = 18;
                            billingClient.eventLogger.log(LogFactory.createEvent(i2, 2, BillingResponses.EXTRA_PARAMS_NOT_SUPPORTED));
                            flowResult = BillingResponses.EXTRA_PARAMS_NOT_SUPPORTED;
                            if(!Thread.interrupted()) {
                                billingClient.handler.post(new BillingRunnable(billingClient, flowResult, 11));
                            }
                        } else {
                            if(arrayList.size() > 1 && !billingClient.multiItemSupported) {
                                BillingLog.log("BillingClient", "Current client doesn't support multi-item purchases.");
                                i2 = 19;
                                billingClient.eventLogger.log(LogFactory.createEvent(i2, 2, BillingResponses.MULTI_ITEM_NOT_SUPPORTED));
                                flowResult = BillingResponses.MULTI_ITEM_NOT_SUPPORTED;
                                if(!Thread.interrupted()) {
                                    billingClient.handler.post(new BillingRunnable(billingClient, flowResult, 11));
                                }
                            }
                            else {
                                // copy is never empty here, so this branch rejects any client that
                                // lacks ProductDetails support.
                                if(!copy.isEmpty() && !billingClient.productDetailsSupported) {
                                    BillingLog.log("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                                    i2 = 20;
                                    billingClient.eventLogger.log(LogFactory.createEvent(i2, 2, BillingResponses.PRODUCT_DETAILS_NOT_SUPPORTED));
                                    flowResult = BillingResponses.PRODUCT_DETAILS_NOT_SUPPORTED;
                                    if(!Thread.interrupted()) {
                                        billingClient.handler.post(new BillingRunnable(billingClient, flowResult, 11));
                                    }
                                }
                                else {
                                    Callable subscriptionCallable = null;
                                    // Clients with extra-params support get a PurchaseCallable
                                    // carrying a full Bundle. Others get a SubscriptionCallable
                                    // built from only the product id, the type and 1.
                                    if(billingClient.extraParamsSupported) {
                                        boolean pendingPurchasesSupported = billingClient.pendingPurchasesSupported;
                                        boolean alternativeBillingOnlyAvailable = billingClient.alternativeBillingSupported;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("playBillingLibraryVersion", billingClient.versionName);
                                        SubscriptionUpdateParams updateParams = (SubscriptionUpdateParams)billingFlowParams.updateParams;
                                        int prorationMode = 0;
                                        // A non-zero proration mode wins over a replacement mode,
                                        // and the key is written under "prorationMode" either way.
                                        // Both are zero here, so the key is left out.
                                        if(updateParams.getProrationMode() != 0) {
                                            prorationMode = updateParams.getProrationMode();
                                            bundle.putInt("prorationMode", prorationMode);
                                        } else if(updateParams.getReplacementMode() != 0) {
                                            prorationMode = updateParams.getReplacementMode();
                                            bundle.putInt("prorationMode", prorationMode);
                                        }
                                        if(!TextUtils.isEmpty(billingFlowParams.accountId)) {
                                            bundle.putString("accountId", billingFlowParams.accountId);
                                        }
                                        if(!TextUtils.isEmpty(billingFlowParams.obfuscatedProfileId)) {
                                            bundle.putString("obfuscatedProfileId", billingFlowParams.obfuscatedProfileId);
                                        }
                                        if(billingFlowParams.offerPersonalized == true) {
                                            bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                        }
                                        // TextUtils.isEmpty(null) is true, so this check and the
                                        // other null-argument checks below never add their keys.
                                        if(!TextUtils.isEmpty(null)) {
                                            bundle.putStringArrayList("skusToReplace", new ArrayList(Arrays.asList(new String[] {null})));
                                        }
                                        if(!TextUtils.isEmpty((String)updateParams.oldPurchaseToken)) {
                                            bundle.putString("oldSkuPurchaseToken", (String)updateParams.oldPurchaseToken);
                                        }
                                        if(!TextUtils.isEmpty(null)) {
                                            bundle.putString("oldSkuPurchaseId", null);
                                        }
                                        if(!TextUtils.isEmpty((String)updateParams.externalTransactionId)) {
                                            bundle.putString("originalExternalTransactionId", (String)updateParams.externalTransactionId);
                                        }
                                        if(!TextUtils.isEmpty(null)) {
                                            bundle.putString("paymentsPurchaseParams", null);
                                        }
                                        // These two booleans are copied from the client's own
                                        // capability flags, so the Bundle advertises only what the
                                        // client reported.
                                        if(pendingPurchasesSupported) {
                                            bundle.putBoolean("enablePendingPurchases", true);
                                        }
                                        if(alternativeBillingOnlyAvailable) {
                                            bundle.putBoolean("enableAlternativeBilling", true);
                                        }
                                        // With no extra items, the request is described by product
                                        // details. Each entry contributes its offer token, plus
                                        // its SKU details token and serialized doc id when they
                                        // are non-empty. Entries after the first also go into the
                                        // additional id and type lists.
                                        if(arrayList.isEmpty()) {
                                            // copy has at least one entry, so the initial capacity
                                            // copy.size() - 1 is never negative. With exactly one
                                            // entry, it is 0.
                                            ArrayList arrayList2 = new ArrayList(copy.size() - 1);
                                            ArrayList arrayList3 = new ArrayList(copy.size() - 1);
                                            ArrayList arrayList4 = new ArrayList();
                                            ArrayList arrayList5 = new ArrayList();
                                            ArrayList arrayList6 = new ArrayList();
                                            for(i = 0; i < copy.size(); i++) {
                                                ProductDetailsParams productDetailsParams4 = (ProductDetailsParams) copy.get(i);
                                                ProductDetails productDetails3 = productDetailsParams4.productDetails;
                                                if(!productDetails3.skuDetailsToken.isEmpty()) {
                                                    arrayList4.add(productDetails3.skuDetailsToken);
                                                }
                                                arrayList5.add(productDetailsParams4.offerToken);
                                                String ser = productDetails3.serializedDocId;
                                                if(!TextUtils.isEmpty(ser)) {
                                                    arrayList6.add(ser);
                                                }
                                                // The first product travels as the main id, str. For
                                                // example, three entries would put the second and
                                                // third ids and types into "additionalSkus" and
                                                // "additionalSkuTypes", while one entry leaves both
                                                // keys out.
                                                if(i > 0) {
                                                    arrayList2.add(((ProductDetailsParams)copy.get(i)).productDetails.productId);
                                                    arrayList3.add(((ProductDetailsParams)copy.get(i)).productDetails.productType);
                                                }
                                            }
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", arrayList5);
                                            if(!arrayList4.isEmpty()) {
                                                bundle.putStringArrayList("skuDetailsTokens", arrayList4);
                                            }
                                            if(!arrayList6.isEmpty()) {
                                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", arrayList6);
                                            }
                                            if(!arrayList2.isEmpty()) {
                                                bundle.putStringArrayList("additionalSkus", arrayList2);
                                                bundle.putStringArrayList("additionalSkuTypes", arrayList3);
                                            }
                                        } else {
                                            // This branch runs only when extraItems is non-empty,
                                            // which this method never sets up; each element goes
                                            // to ParamsSeed.require followed by a null throw.
                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                            new ArrayList<>();
                                            new ArrayList<>();
                                            new ArrayList<>();
                                            new ArrayList<>();
                                            Iterator it4 = arrayList.iterator();
                                            if(it4.hasNext()) {
                                                ParamsSeed.require(it4.next());
                                                throw null;
                                            }
                                            if(!skuDetailsTokens.isEmpty()) {
                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                            }
                                            if(arrayList.size() > 1) {
                                                ArrayList<String> arrayList7 = new ArrayList<>(arrayList.size() - 1);
                                                ArrayList<String> arrayList8 = new ArrayList<>(arrayList.size() - 1);
                                                if(1 < arrayList.size()) {
                                                    ParamsSeed.require(arrayList.get(1));
                                                    throw null;
                                                }
                                                bundle.putStringArrayList("additionalSkus", arrayList7);
                                                bundle.putStringArrayList("additionalSkuTypes", arrayList8);
                                            }
                                        }
                                        // The product-details path always writes
                                        // "SKU_OFFER_ID_TOKEN_LIST", so reaching this point with
                                        // that path requires skuOfferSupported.
                                        if(bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.skuOfferSupported) {
                                            i2 = 21;
                                            billingClient.eventLogger.log(LogFactory.createEvent(i2, 2, BillingResponses.SKU_OFFER_NOT_SUPPORTED));
                                            flowResult = BillingResponses.SKU_OFFER_NOT_SUPPORTED;
                                            if(!Thread.interrupted()) {
                                                billingClient.handler.post(new BillingRunnable(billingClient, flowResult, 11));
                                            }
                                        } else {
                                            ProductDetails productDetails4 = productDetails2;
                                            boolean hasPackage;
                                            // hasPackage records whether "skuPackageName" was
                                            // written, and it feeds the choice of request number
                                            // below.
                                            if(!TextUtils.isEmpty(productDetails4.jsonDetails.optString("packageName"))) {
                                                bundle.putString("skuPackageName", productDetails4.jsonDetails.optString("packageName"));
                                                hasPackage = true;
                                            } else {
                                                hasPackage = false;
                                            }
                                            if(!TextUtils.isEmpty(null)) {
                                                bundle.putString("accountName", null);
                                            }
                                            // When the launching intent names a proxy package, its
                                            // name and installed version are sent. A package that
                                            // isn't installed is recorded as "package not found"
                                            // rather than failing the launch.
                                            Intent intent = activity.getIntent();
                                            if(intent == null) {
                                                BillingLog.log("BillingClient", "Activity's intent is null.");
                                            } else if(!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                                String strExtra = intent.getStringExtra("PROXY_PACKAGE");
                                                bundle.putString("proxyPackage", strExtra);
                                                try {
                                                    bundle.putString("proxyPackageVersion", billingClient.context.getPackageManager().getPackageInfo(strExtra, 0).versionName);
                                                } catch (PackageManager.NameNotFoundException unused) {
                                                    bundle.putString("proxyPackageVersion", "package not found");
                                                }
                                            }
                                            // Earlier checks guarantee productDetailsSupported and
                                            // a non-empty copy on this path, so the first
                                            // alternative applies and i is 17. The later
                                            // alternatives apply only to other combinations of the
                                            // same flags.
                                            i = billingClient.productDetailsSupported && !copy.isEmpty() ? 17 : billingClient.purchasesInApp && hasPackage ? 15 : billingClient.pendingPurchasesSupported ? 9 : 6;
                                            subscriptionCallable = new PurchaseCallable(billingClient, i, str, str2, billingFlowParams, bundle);
                                        }
                                    } else {
                                        subscriptionCallable = new SubscriptionCallable(billingClient, str, str2, 1);
                                    }
                                    // A null callable means the request was already rejected above
                                    if(subscriptionCallable != null) {
                                        // The request is submitted with a 5000 ms limit and the
                                        // client's handler. get then blocks the calling thread for
                                        // up to another 5000 ms waiting for the reply Bundle.
                                        Future submit = billingClient.submit(subscriptionCallable, 5000L, null, billingClient.handler);
                                        try {
                                            Bundle bundle2 = (Bundle)submit.get(5000L, TimeUnit.MILLISECONDS);
                                            int responseCode = BillingLog.getResponseCode(bundle2, "BillingClient");
                                            String dm = BillingLog.getDebugMessage(bundle2, "BillingClient");
                                            // A non-zero response code from the service is wrapped
                                            // in a new BillingResult with its debug message,
                                            // logged as an event and posted to the handler like
                                            // the local rejections.
                                            if(responseCode != 0) {
                                                BillingLog.log("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                                BillingResult resultBuilder = BillingResult.newBuilder();
                                                resultBuilder.responseCode = responseCode;
                                                resultBuilder.debugMessage = dm;
                                                BillingResult billingResult2 = resultBuilder.build();
                                                billingClient.eventLogger.log(LogFactory.createEvent(3, 2, billingResult2));
                                                if(!Thread.interrupted()) {
                                                    billingClient.handler.post(new BillingRunnable(billingClient, billingResult2, 11));
                                                }
                                                flowResult = billingResult2;
                                            } else {
                                                // On success, the pending intent under "BUY_INTENT"
                                                // is forwarded to ProxyBillingActivity, which the
                                                // activity starts. The result becomes FLOW_LAUNCHED
                                                // without posting anything to the handler.
                                                PendingIntent pi = (PendingIntent)bundle2.getParcelable("BUY_INTENT");
                                                Intent intent3 = new Intent(activity, (Class<?>)ProxyBillingActivity.class);
                                                intent3.putExtra("BUY_INTENT", pi);
                                                activity.startActivity(intent3);
                                                flowResult = BillingResponses.FLOW_LAUNCHED;
                                            }
                                        } catch (TimeoutException | CancellationException timeoutException) {
                                            i2 = 4;
                                            BillingLog.logError("BillingClient", "Time out while launching billing flow. Try to reconnect", timeoutException);
                                            billingClient.eventLogger.log(LogFactory.createEvent(i2, 2, BillingResponses.TIMEOUT));
                                            flowResult = BillingResponses.TIMEOUT;
                                            if(!Thread.interrupted()) {
                                                billingClient.handler.post(new BillingRunnable(billingClient, flowResult, 11));
                                            }
                                        } catch (Exception exception) {
                                            i2 = 5;
                                            BillingLog.logError("BillingClient", "Exception while launching billing flow. Try to reconnect", exception);
                                            billingClient.eventLogger.log(LogFactory.createEvent(i2, 2, BillingResponses.SERVICE_DISCONNECTED));
                                            flowResult = BillingResponses.SERVICE_DISCONNECTED;
                                            if(!Thread.interrupted()) {
                                                billingClient.handler.post(new BillingRunnable(billingClient, flowResult, 11));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every branch above assigns flowResult before this point, so the check passes.
                // The value isn't returned, so callers learn the outcome only through logs and the
                // handler post.
                Checks.requireExpression("billingClient.launchBill\u2026ivity, billingFlowParams)", flowResult);
            }
        }
    }

    /**
     * Reacts to a purchase update. Nothing happens unless the response code is 0 and the list is
     * non-null. Each purchase in state 1 posts its own ActivityTask to the web view, so two such
     * purchases post two tasks.
     */
    public final void handlePurchases(BillingResult billingResult, List list) {
        int sessionCount = MainActivity.sessionCount;
        MainActivity activity = this.activity;
        Checks.requireParam("this$0", activity);
        Checks.requireParam("billingResult", billingResult);
        if(billingResult.responseCode == 0 && list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                Checks.requireExpression("purchase", purchase);
                // Only purchases whose state equals 1 trigger the web view task; purchases in any
                // other state pass through untouched.
                if (purchase.getPurchaseState() == 1) {
                    View view = activity.webView;
                    // The web view must exist before purchases arrive. Otherwise Checks.fail is
                    // called for the first qualifying purchase and the loop stops.
                    if (view == null) {
                        Checks.fail("webView");
                        throw null;
                    }
                    view.post(new ActivityTask(activity, 2));
                }
                purchase.isAcknowledged();
            }
        }
    }

    @Override
    public final void onAuthTaskComplete(PendingTask pendingTask) {
        boolean authenticated;
        Checks.requireParam("this$0", this.activity);
        Checks.requireParam("isAuthenticatedTask", pendingTask);
        // getResult is reached only after isSuccessful() returns true, thanks to short-circuit
        // evaluation, so a failed task is never asked for its result and simply counts as not
        // authenticated.
        if(pendingTask.isSuccessful()
                && ((AuthResult)pendingTask.getResult()).isAuthenticated) {
            authenticated = true;
        } else {
            authenticated = false;
        }
        // An unauthenticated or failed check does nothing. Otherwise a games client is built over
        // the SDK instance for the application, and a sign-in callback is wired to its connect
        // task.
        if(authenticated) {
            int sessionCount = MainActivity.sessionCount;
            // The SDK initialization check comes before the application is fetched, so
            // getApplication runs only after it.
            PlayGamesSdk.checkInitialized();
            Application application = PlayGamesSdk.getApplication();
            ApiClientBuilder gamesClient = new ApiClientBuilder(SdkInstanceProvider.getOrCreate(application));
            PendingTask task = gamesClient.connect(ApiCallbacks.tertiaryInstance);
            SignInCallback callback = new SignInCallback(this.activity, 0);
            // The sign-in callback for this activity is wrapped before being attached, and the
            // wrapper is what the listener eventually calls.
            ResultCallbackWrapper wrapper = new ResultCallbackWrapper(callback, 3);
            TaskImpl taskImpl = (TaskImpl) task;
            TaskExecutor executor = Executors.instance;
            CallbackListener listener = new CallbackListener(executor, wrapper);
            // The listener is appended straight to the task's list and notifyListeners is called
            // right after, in that order, so the new listener is among those notified and runs on
            // Executors.instance.
            taskImpl.listeners.add(listener);
            taskImpl.notifyListeners();
            ((ApiClientBuilder) ApiExceptions.clientHolder().client).connect(AdsIds.CLIENT_ID).addListener(new ResultListener(4));
        }
    }
}
