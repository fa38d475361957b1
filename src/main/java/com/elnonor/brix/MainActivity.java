/*
 * Full-screen activity that hosts a web page served from the app's assets in a WebView, with ads,
 * sign-in and billing wired around it. onCreate starts the games and ads SDKs, resets the ad
 * request configuration, hides the system bars, sets WebView options, exposes a JavaScript bridge
 * and loads the page, then starts an interstitial load and a billing connection. Resume and pause
 * go to the application's sdk and post tasks to the WebView.
 */
package com.elnonor.brix;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.webkit.WebViewAssetLoader;

import compat.WindowAttributesHelper;
import compat.WindowHelper;

import contract.AdConfig;

import com.file.SFclass;
import com.google.android.gms.internal.ads.AdapterCreator;
import com.google.android.gms.internal.ads.AdsExecutors;
import com.google.android.gms.internal.ads.AdsFlag;
import com.google.android.gms.internal.ads.AdsFlagRegistry;
import com.google.android.gms.internal.ads.AdsFlags;

import mobileads.AdSettings;
import mobileads.InitRunnable;
import mobileads.InitializationListener;
import mobileads.MobileAdsManager;
import mobileads.MobileAdsService;
import mobileads.RequestConfigurationSetter;

import billing.BillingService;

import logging.Logger;

import app.ActivityHelper;
import app.callbacks.ActivityTask;
import app.callbacks.AdLoadCallback;
import app.callbacks.AdWebViewClient;
import app.callbacks.ApiCallbacks;
import app.callbacks.BillingSignInHandler;
import app.JavascriptBridge;

import adloader.InterstitialAdLoader;
import fullscreen.FullScreenAd;

import java.util.ArrayList;
import java.util.Arrays;

import games.signin.PlayGamesSdk;

import adrequest.AdRequestWrapper;
import adrequest.RequestSettings;

import checks.NullChecks;

public final class MainActivity extends ComponentActivity {
    public static final int DEFAULT_FLAG = 0;
    public static int state;
    public static int sessionCount;
    public FullScreenAd interstitialAd;
    public BillingService billingClient;
    public WebView webView;

    public final int purchaseRequestCode = 9003;
    public final int signInRequestCode = 9004;
    public final String logTag = "MainActivity";

    /**
     * Purchase listener passed to BillingService at the end of onCreate; as a final field
     * initialized here it is not null there.
     */
    public final BillingSignInHandler billingSignInHandler = new BillingSignInHandler(this);

    /**
     * Registration runs in the constructor because AndroidX allows it only before the activity is
     * started; this callback is a second BillingSignInHandler, not the billingSignInHandler field.
     */
    public MainActivity() {
        // Register the activity result callback
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        BillingSignInHandler resultCallback = new BillingSignInHandler(this);
        registerForActivityResult(contract, resultCallback);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        SFclass.init(this, "data.zip", 0, false);
        super.onCreate(savedInstanceState);
        ActivityHelper preferences = new ActivityHelper(this);
        PlayGamesSdk.initialize(this);

        setContentView(R.layout.layout);

        // Start the mobile ads SDK unless it is already starting or started.
        MobileAdsManager adsManager = MobileAdsManager.getInstance();
        // Breaking out of startAds skips the whole SDK start; the request-configuration update
        // below still runs.
        startAds:
        {
            // The flag check and set share one lock, so only the first caller proceeds; later
            // calls, or calls after the SDK finished, break out.
            synchronized (adsManager.lock) {
                if (adsManager.initializing || adsManager.initialized) {
                    break startAds;
                }
                adsManager.initializing = true;
            }
            // settingsLock is held for the whole start, so the configuration swap below, which
            // takes the same lock, cannot interleave with binding and pushing settings.
            synchronized (adsManager.settingsLock) {
                try {
                    adsManager.bindService(this);
                    adsManager.service.setInitListener(new InitializationListener(adsManager));
                    adsManager.service.setAdapterCreator(new AdapterCreator());
                    RequestSettings current = adsManager.requestConfiguration;
                    // -1 means a tag is unset; the configuration is sent only when at least one
                    // tag is set, so a default of (-1, -1) is not pushed.
                    if (current.childDirectedTag != -1 || current.underAgeTag != -1) {
                        try {
                            adsManager.service.setRequestConfiguration(new RequestConfigurationSetter(current));
                        } catch (RemoteException e) {
                            Logger.warn("Unable to set request configuration parcel.", e);
                        }
                    }
                } catch (RemoteException e) {
                    // A failed bind or service call is only logged; flag setup and the launch
                    // below still run.
                    Logger.error("MobileAdsSettingManager initialization failed", e);
                }
                AdsFlagRegistry.initialize(this);
                launch:
                {
                    // The background path needs both this flag and the off-main-thread flag; if
                    // either is false, control falls through to the secondary check.
                    if ((Boolean) AdsFlags.INIT_ON_BACKGROUND.getValue()) {
                        AdsFlag flag = AdsFlagRegistry.INIT_OFF_MAIN_THREAD;
                        if ((Boolean) AdSettings.INSTANCE.flagReader.read(flag)) {
                            Logger.info("Initializing on bg thread");
                            AdsExecutors.BACKGROUND.execute(new InitRunnable(adsManager, this, 0));
                            break launch;
                        }
                    }
                    // The secondary executor needs its own flag plus the same off-main-thread
                    // flag; every other combination initializes synchronously, here on the main
                    // thread.
                    if ((Boolean) AdsFlags.INIT_ON_SECONDARY.getValue()) {
                        AdsFlag flag = AdsFlagRegistry.INIT_OFF_MAIN_THREAD;
                        if ((Boolean) AdSettings.INSTANCE.flagReader.read(flag)) {
                            AdsExecutors.SECONDARY.execute(new InitRunnable(adsManager, this, 1));
                        } else {
                            Logger.info("Initializing on calling thread");
                            adsManager.initializeNow(this);
                        }
                    } else {
                        Logger.info("Initializing on calling thread");
                        adsManager.initializeNow(this);
                    }
                }
            }
        }

        // The test device IDs are listed but the configuration is built with an empty list.
        Arrays.asList("My device ID1", "My device ID2");
        ArrayList testDevices = new ArrayList<>();
        RequestSettings requestConfiguration = new RequestSettings(-1, -1, null, testDevices);
        MobileAdsManager configManager = MobileAdsManager.getInstance();
        synchronized (configManager.settingsLock) {
            RequestSettings previous = configManager.requestConfiguration;
            configManager.requestConfiguration = requestConfiguration;
            MobileAdsService service = configManager.service;
            // The new configuration is pushed only when a service is bound and the previous one
            // had a tag set, so from (-1, -1) it is just stored.
            if (service != null && (previous.childDirectedTag != -1 || previous.underAgeTag != -1)) {
                try {
                    service.setRequestConfiguration(new RequestConfigurationSetter(requestConfiguration));
                } catch (RemoteException e) {
                    Logger.warn("Unable to set request configuration parcel.", e);
                }
            }
        }

        // Only "/assets/" is mapped. The loader's default host, appassets.androidplatform.net, and
        // the prefix must match the URL loaded below, or the page is not served from assets.
        WebViewAssetLoader.AssetsPathHandler assetPathHandler = new WebViewAssetLoader.AssetsPathHandler(this);
        WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder().addPathHandler("/assets/", assetPathHandler).build();
        // findViewById returns null if the layout lacks this id; every use below then throws
        // through throwUninitialized.
        this.webView = findViewById(R.id.webView);
        // The cutout mode attribute exists only from API 28 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowAttributesHelper.applyCutoutMode(this.getWindow().getAttributes());
        }


        // API 30 and later hide the bars through the insets controller; older versions use the
        // deprecated system UI flags on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Window window = this.getWindow();
            WindowHelper.prepareWindow(window);
            WindowInsetsController insetsController = this.getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                WindowHelper.prepareInsets(insetsController);
            }
        } else {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again; the
            // LAYOUT flags keep content drawn beneath where the bars sit.
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(flags);
        }
        WebView view = this.webView;

        if(view!=null){
            // Replaced by the AdWebViewClient set further down; only the last setWebViewClient
            // call takes effect.
            view.setWebViewClient(new WebViewClient());
        }else NullChecks.throwUninitialized("webView");

        WebView target = this.webView;
        if(target!=null){
            // JavaScript must be on for the page and for the Android bridge added below.
            target.getSettings().setJavaScriptEnabled(true);
        }else NullChecks.throwUninitialized("webView");
        target = this.webView;

        if(target!=null){
            target.getSettings().setDomStorageEnabled(true);
        }else NullChecks.throwUninitialized("webView");

        target = this.webView;
        if(target!=null){
            target.getSettings().setAllowFileAccess(false);
        }else NullChecks.throwUninitialized("webView");

        target = this.webView;
        if(target!=null){
            // Together with the wide viewport, the page is laid out by its viewport meta tag and
            // zoomed out to fit the screen width.
            target.getSettings().setLoadWithOverviewMode(true);
        }else NullChecks.throwUninitialized("webView");

        target = this.webView;
        if(target!=null){
            target.getSettings().setUseWideViewPort(true);
        }else NullChecks.throwUninitialized("webView");

        target = this.webView;
        if(target!=null){
            target.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }else NullChecks.throwUninitialized("webView");

        target = this.webView;
        if(target!=null){
            target.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }else NullChecks.throwUninitialized("webView");

        target = this.webView;
        if(target!=null){
            target.getSettings().setAllowFileAccessFromFileURLs(false);
        }else NullChecks.throwUninitialized("webView");

        target = this.webView;
        if(target!=null){
            target.getSettings().setAllowContentAccess(false);
        }else NullChecks.throwUninitialized("webView");
        WebView host = this.webView;
        if(host!=null){
            // Page scripts reach this object as window.Android; only its methods annotated with
            // @JavascriptInterface can be called.
            host.addJavascriptInterface(new JavascriptBridge(this, preferences, this), "Android");
        }else NullChecks.throwUninitialized("webView");

        host = this.webView;
        if(host!=null){
            // Replaces the earlier client and is handed the asset loader built above.
            host.setWebViewClient(new AdWebViewClient(assetLoader));
        }else NullChecks.throwUninitialized("webView");

        host = this.webView;
        if(host!=null){
            // Host and "/assets/" prefix match the path handler registered above.
            host.loadUrl("https://appassets.androidplatform.net" + "/assets/index.html");
        }else NullChecks.throwUninitialized("webView");

        AdRequestWrapper adRequest = new AdRequestWrapper(new AdConfig(8));

        // The load result goes to AdLoadCallback, which is given this activity.
        InterstitialAdLoader.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new AdLoadCallback(this));

        // Any exception from connect is discarded, so onCreate completes even when billing cannot
        // start.
        BillingSignInHandler listener = this.billingSignInHandler;
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        } else {
            billingClient = new BillingService(this, listener);
            try {
                billingClient.connect(new ApiCallbacks());
            } catch (Exception ignored) { }
        }

    }




    @Override
    public final void onBackPressed() {
        WebView view = this.webView;

        if(view!=null){
            // Back steps through the page history first and leaves the activity only when there is
            // none.
            if (view.canGoBack()) {
                view.goBack();
            } else {
                super.onBackPressed();
            }
        }else NullChecks.throwUninitialized("webView");
    }

    @Override
    public final void onResume() {
        // Forwards resume to the application's sdk, then posts ActivityTask with code 1 to run on
        // the UI thread after the current message.
        super.onResume();
        ((BrixApplication) getApplication()).sdk.onResume(this);
        WebView view = this.webView;

        if(view!=null){
            view.post(new ActivityTask(this,1));
        }else NullChecks.throwUninitialized("webView");
    }

    @Override
    public final void onPause(){
        // Mirrors onResume: forwards pause, then posts ActivityTask with code 0.
        super.onPause();
        ((BrixApplication) getApplication()).sdk.onPause(this);
        WebView view = this.webView;

        if(view!=null){
            view.post(new ActivityTask(this,0));
        }else NullChecks.throwUninitialized("webView");
    }
}
