/*
 * App start checks and the helpers the other SDK tests use. await drives Robolectric's main looper
 * while polling a condition, call turns a completion-taking command into a blocking call, and
 * controller, startApp and appKey reach the application's SDK. The class's own server is static,
 * started once before all of its tests and stopped after them.
 */
package com.elnonor.brix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import analytics.AnalyticsServer;
import io.selvedex.sdk.controller.DisabledSdk;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.controller.SelvedexApi;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.domain.function.Completion;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /** Up before each test's Application starts the SDK, which asks for its config at once. */
    static AnalyticsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AnalyticsServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the SDK's worker threads have got there. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds of idling and a 10 ms sleep, about twenty seconds, and it stops as
        // soon as the condition holds.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, so a test fails here, not by hanging, when it never
        // holds.
        assertTrue(done.getAsBoolean());
    }

    /** Submits a command whose last argument is a completion, and waits for its result. */
    static <T> T call(SdkController controller, SdkController.Command command, Object... args) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // One slot is added after the caller's arguments for the completion.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = (Completion<T>) result::set;
        controller.submit(command, all);
        // A null result is the same as no result, so a command that completes with null times out
        // here.
        await(() -> result.get() != null);
        return result.get();
    }

    static SdkController controller(PushHandler sdk) {
        return (SdkController) sdk.controller;
    }

    static PushHandler startApp() {
        MainActivityTest.start();
        return ((BrixApplication) RuntimeEnvironment.getApplication()).sdk;
    }

    static String appKey() {
        return RuntimeEnvironment.getApplication().getString(R.string.selvedex_app_key);
    }

    @Test
    public void theAppsSdkBecomesActiveAndFetchesItsRemoteConfig() throws Exception {
        PushHandler sdk = startApp();
        await(() -> controller(sdk).abxContext instanceof SelvedexApi);
        // The config request is known to the server by the app key.
        await(() -> server.configRequests.contains(appKey()));
        SdkContext context = controller(sdk).sdkContext;
        // The registry's property key maximum reads 100 once the remote config has been applied.
        await(() -> context.dataRegistry.getLong(DataKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX, 0L) == 100L);
    }

    @Test
    public void theInstallReferrerStepCompletesAndOpensTheCommandQueues() throws Exception {
        PushHandler sdk = startApp();
        SdkContext context = controller(sdk).sdkContext;
        await(() -> context.dataRegistry.getBooleanOrDefault(DataKey.BOOLEAN_IS_INSTALL_REFERRER_COMPLETED, false));
        // Resuming the controller follows once the referrer step is recorded as completed.
        await(() -> controller(sdk).resumed);
    }

    @Test
    public void theFirstResumeSendsFirstOpenToTheServer() throws Exception {
        startApp();
        await(() -> !server.eventsNamed("first_open").isEmpty());
        JSONObject firstOpen = server.eventsNamed("first_open").get(0);
        assertEquals(appKey(), firstOpen.getString("appkey"));
        // The app key appears both at the top level and in the common block of the event.
        assertEquals(appKey(), firstOpen.getJSONObject("common").getString("appkey"));
        assertEquals("abx", firstOpen.getJSONObject("event").getString("category"));
    }

    @Test
    public void keysOfTheWrongLengthLeaveTheSdkDisabled() throws Exception {
        // These keys are built straight on the application with no activity; the test expects them
        // to leave the SDK disabled.
        PushHandler sdk = new PushHandler(RuntimeEnvironment.getApplication(), "short", "keys", null);
        await(() -> controller(sdk).abxContext instanceof DisabledSdk);
    }
}
