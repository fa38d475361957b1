/*
 * Tests MainActivity's start, its lifecycle calls into the page, and back handling, using
 * Robolectric controllers and shadows. The other test classes use start to get a fully started
 * activity with its queued main-thread work done.
 */
package com.elnonor.brix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import billing.BillingService;
import games.signin.PlayGamesSdk;
import mobileads.MobileAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page address that the web view client serves from app assets.
     */
    static final String PAGE = "https://appassets.androidplatform.net/assets/index.html";

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs create, start and resume; idling then runs the work they posted to the main
        // looper, such as the page's first call.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String read(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            // Reads the whole body; try-with-resources closes the stream, and the bytes are
            // decoded as UTF-8.
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void startLoadsThePageFromAssetsAndStartsTheServices() throws Exception {
        MainActivity activity = start().get();

        assertEquals(PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        WebResourceResponse page = client.shouldInterceptRequest(activity.webView, PAGE);
        assertEquals("text/html", page.getMimeType());
        String html = read(page);
        assertTrue(html.contains("function backgr(n)") && html.contains("Android.checkPurchases(\"0\");"));
        // Requests outside the asset host are not intercepted and get null.
        assertNull(client.shouldInterceptRequest(activity.webView, "https://example.org/index.html"));

        // Start also brings up ads, a ready billing client registered as the live one, and the
        // games SDK with its application.
        assertTrue(MobileAdsManager.getInstance().initialized);
        assertNotNull(activity.interstitialAd);
        assertTrue(activity.billingClient.isReady());
        assertTrue(BillingService.live == activity.billingClient);
        assertNotNull(PlayGamesSdk.getApplication());
    }

    @Test
    public void pauseAndResumeTellThePage() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        assertEquals("backgr(1)", shadowOf(activity.webView).getLastEvaluatedJavascript());

        // Pause sends backgr(0) and resume sends backgr(1); each needs an idle before its script
        // is seen.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("backgr(0)", shadowOf(activity.webView).getLastEvaluatedJavascript());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("backgr(1)", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void backStepsThroughThePageHistoryThenLeaves() {
        MainActivity activity = start().get();
        shadowOf(activity.webView).pushEntryToHistory(PAGE);
        shadowOf(activity.webView).pushEntryToHistory(PAGE + "#level");

        // With two history entries the first back goes back one page and the activity stays; once
        // no earlier page remains, back finishes it.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(!activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
