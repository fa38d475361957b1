/*
 * Tests how the page's showAd call behaves with and without a loaded interstitial, through the
 * page bridge and the last script the web view evaluated.
 */
package com.elnonor.brix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.internal.ads.mj;

import adloader.InterstitialAdLoader;
import app.JavascriptBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    static JavascriptBridge bridge(MainActivity activity) {
        // The page reaches the bridge under the name "Android".
        return (JavascriptBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    static String page(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @After
    public void loadAgain() {
        // failLoads is static, so it is reset to keep a failing load from reaching later tests.
        InterstitialAdLoader.failLoads = false;
    }

    @Test
    public void theLoadedAdIsShownAndClosedThenThePageGoesOnAndTheNextAdLoads() {
        MainActivity activity = MainActivityTest.start().get();
        mj ad = (mj) activity.interstitialAd;

        bridge(activity).showAd();
        page(activity);
        assertTrue(ad.dialog.isShowing());

        ((ViewGroup) ad.dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the dialog's first content child closes it; the page then gets retry(3), and a
        // new ad, a different instance, is loaded.
        assertEquals("retry(3)", page(activity));
        assertNotNull(activity.interstitialAd);
        assertNotSame(ad, activity.interstitialAd);
    }

    @Test
    public void withNoAdLoadedThePageGoesOnAtOnce() {
        // Set before start, so the first load already fails and no ad exists; showAd then answers
        // retry(2) at once.
        InterstitialAdLoader.failLoads = true;
        MainActivity activity = MainActivityTest.start().get();
        assertNull(activity.interstitialAd);

        bridge(activity).showAd();
        assertEquals("retry(2)", page(activity));
    }
}
