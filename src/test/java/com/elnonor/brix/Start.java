package com.elnonor.brix;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;

import analytics.AnalyticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: runs the analytics server's stand-in, launches MainActivity under
 * Robolectric and prints what the screen shows, the WebView's URL and the page served for it,
 * and what the SDK sent. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Robolectric's WebView shadow only records the loaded URL, so the page is fetched by asking
     * the app's WebViewClient for that URL.
     */
    @Test
    public void start() throws Exception {
        AnalyticsServer server = new AnalyticsServer().start();
        try {
            MainActivity activity = MainActivityTest.start().get();
            String url = shadowOf(activity.webView).getLastLoadedUrl();
            WebResourceResponse page = shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, url);
            System.out.println("WebView URL: " + url);
            System.out.println("Page served (" + page.getMimeType() + "):");
            System.out.println(MainActivityTest.read(page));
            // first_open reaches the server on another thread, so wait for it before printing the
            // events.
            SdkTest.await(() -> !server.eventsNamed("first_open").isEmpty());
            System.out.println("Analytics server received: " + server.events);
        } finally {
            server.stop();
        }
    }
}
