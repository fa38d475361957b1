package com.elnonor.brix;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: launches MainActivity under Robolectric and prints what the screen shows,
 * the WebView's URL and the page served for it. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.start().get();
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        WebResourceResponse page = shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, url);
        System.out.println("WebView URL: " + url);
        System.out.println("Page served (" + page.getMimeType() + "):");
        System.out.println(MainActivityTest.read(page));
    }
}
