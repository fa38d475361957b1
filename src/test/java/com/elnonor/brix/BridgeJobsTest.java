/*
 * Tests the bridge calls that write preferences, open links and restore full screen; bridge work
 * runs by idling the main looper before each check.
 */
package com.elnonor.brix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import app.JavascriptBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    MainActivity activity;
    JavascriptBridge bridge;

    @Before
    public void start() {
        activity = MainActivityTest.start().get();
        bridge = InterstitialAdTest.bridge(activity);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coinsKeepTheLastSaveAndSdicIsStored() {
        // Two saves in a row leave only the last value, stored as the integer 12.
        bridge.saveCoins("5");
        bridge.saveCoins("12");
        bridge.saveSdic("level-3");
        idle();
        assertEquals(12, bridge.preferences.sharedPreferences.getInt("Coins", 0));
        assertEquals("level-3", bridge.preferences.sharedPreferences.getString("sdic", ""));
    }

    /**
     * Each call consumes the next started activity, so checks must follow the order the links were
     * opened; the intent must be a view action for the URL, aimed at a fixed browser package.
     */
    void assertOpens(String url) {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertEquals("com.android.chrome", intent.getPackage());
    }

    @Test
    public void eachLinkOpensItsPage() {
        bridge.openInstagram();
        assertOpens("https://www.instagram.com/examplestudio/");
        bridge.openStore();
        assertOpens("https://play.google.com/store/apps/details?id=com.elnonor.brix");
    }

    @Test
    public void fullScreenHidesTheBarsAgain() {
        // Both settings are first put at their defaults, so the checks below show that fullScreen
        // changed them.
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);

        bridge.fullScreen();
        idle();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
    }
}
