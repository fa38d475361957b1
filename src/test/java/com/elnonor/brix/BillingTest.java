/*
 * Tests the no-ads purchase flow and the page's purchase check by calling the page's bridge and
 * reading the last script the web view evaluated. BillingService.purchases is static state that
 * decides what is owned, so each test sets it and the cleanup empties it.
 */
package com.elnonor.brix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /** Runs the main looper until the billing worker's answer has arrived. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // The first non-null answer is kept, so a supplier that consumes state, such as taking the
        // next started activity, is not asked again once it has answered.
        AtomicReference<T> answer = new AtomicReference<>();
        SdkTest.await(() -> answer.updateAndGet(last -> last != null ? last : value.get()) != null);
        return answer.get();
    }

    static String pageAfter(MainActivity activity, String before) throws InterruptedException {
        return await(() -> {
            String last = shadowOf(activity.webView).getLastEvaluatedJavascript();
            // Null until the web view has evaluated a script other than before, so the wait ends
            // on the first new page call.
            return last.equals(before) ? null : last;
        });
    }

    /** Buys "noads" and lets the purchase screen that the flow starts finish. */
    static void buy(MainActivity activity) throws InterruptedException {
        InterstitialAdTest.bridge(activity).buyNoAds();
        Intent screen = await(() -> shadowOf(activity).getNextStartedActivity());
        // The flow must launch the billing proxy screen carrying the buy intent; setup then runs
        // that screen through its lifecycle.
        assertEquals(ProxyBillingActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.hasExtra("BUY_INTENT"));
        Robolectric.buildActivity(ProxyBillingActivity.class, screen).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unpaid() {
        // Emptying the static list keeps one test's purchase from owning noads in the next.
        BillingService.purchases.clear();
    }

    @Test
    public void buyingWhileUnpaidEndsWithoutRemovingAds() throws Exception {
        MainActivity activity = MainActivityTest.start().get();
        buy(activity);
        // Without a purchase the page is left at the resume call.
        assertEquals("backgr(1)", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aCompletedPurchaseRemovesAds() throws Exception {
        MainActivity activity = MainActivityTest.start().get();
        BillingService.purchases.add(new Purchase("noads"));
        buy(activity);
        assertEquals("ad1()", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void checkAndRestoreAnswerWhetherNoadsIsOwned() throws Exception {
        MainActivity activity = MainActivityTest.start().get();
        // With nothing owned, "0" answers ad2() and "1" answers ad0(); once noads is owned, "1"
        // answers ad1(). Each wait starts from the previous answer, so it cannot return a stale
        // one.
        InterstitialAdTest.bridge(activity).checkPurchases("0");
        assertEquals("ad2()", pageAfter(activity, "backgr(1)"));

        InterstitialAdTest.bridge(activity).checkPurchases("1");
        assertEquals("ad0()", pageAfter(activity, "ad2()"));

        BillingService.purchases.add(new Purchase("noads"));
        InterstitialAdTest.bridge(activity).checkPurchases("1");
        assertEquals("ad1()", pageAfter(activity, "ad0()"));
    }

    @Test
    public void aQueryWhileDisconnectedIsOnlyLogged() {
        MainActivity activity = MainActivityTest.start().get();
        // A zero connection state makes the query fail, so the page keeps backgr(1) and only the
        // log records it.
        activity.billingClient.connectionState = 0;

        InterstitialAdTest.bridge(activity).checkPurchases("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("backgr(1)", shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertEquals("Service connection is disconnected.", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
    }
}
