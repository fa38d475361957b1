package com.elnonor.brix;

import static com.elnonor.brix.SdkTest.await;

import analytics.AnalyticsServer;
import io.selvedex.sdk.controller.InitializingState;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data.DataKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/**
 * The analytics server's stand-in and the app started against it, as the SDK's tests share them.
 * The SDK starts with the Application, before a test's @Before, and asks for its remote config
 * once the ids are loaded, when the server may not be up or not yet hold the test's config. So
 * the server starts only once it holds the config, and the app asks for the config again once its
 * initialization is over (a config applied before that is overridden when initialization ends).
 * The apps of earlier tests still run in this JVM and send what they hold to whichever server is
 * up, so the tests read only the events that this test's device sent.
 */
public abstract class SdkTestBase {
    AnalyticsServer server;
    ActivityController<MainActivity> app;
    PushHandler sdk;
    SdkController controller;
    SdkContext context;
    String adid;

    @Before
    public void createServer() throws Exception {
        // A new server for each test. It is started in launch, only once it holds the test's
        // config.
        server = new AnalyticsServer();
    }

    @After
    public void stopServer() {
        // Apps from earlier tests keep sending to whichever server is up, so each test's server is
        // stopped.
        server.stop();
    }

    /** Starts the server with the given remote config (null: its default), then the app. */
    void launch(String config) throws Exception {
        if (config != null) {
            // Stored before start so that the first config request already gets it.
            server.configs.put(SdkTest.appKey(), config);
        }
        server.start();
        app = MainActivityTest.start();
        sdk = ((BrixApplication) app.get().getApplication()).sdk;
        controller = SdkTest.controller(sdk);
        context = controller.sdkContext;
        // A config applied during initialization is overridden when initialization ends, so this
        // waits for it to end and asks again.
        await(() -> !(controller.abxContext instanceof InitializingState));
        context.getEventBlocker().requestAppConfig();
    }

    /** Launches, and waits until the config is applied and the device's first open has arrived. */
    void startApp(String config) throws Exception {
        launch(config);
        // The update date shows the config arrived, and the adid is needed before events can be
        // filtered.
        await(() -> context.dataRegistry.getString(DataKey.STRING_REMOTE_CONFIG_UPDATE_DATE, null) != null
                && context.dataRegistry.getString(DataKey.STRING_ADID, null) != null);
        adid = context.dataRegistry.getString(DataKey.STRING_ADID, null);
        await(() -> !eventsNamed("first_open").isEmpty());
    }

    void startApp() throws Exception {
        startApp(null);
    }

    /** The events of one name that this test's device (its adid) sent, newest last. */
    List<JSONObject> eventsNamed(String name) {
        List<JSONObject> sent = new ArrayList<>();
        for (JSONObject event : server.eventsNamed(name)) {
            // Keeps only events whose device adid is this test's.
            if (event.optJSONObject("common").optJSONObject("device_ids").optString("adid").equals(adid)) {
                sent.add(event);
            }
        }
        return sent;
    }

    <T> T call(SdkController.Command command, Object... args) throws Exception {
        return SdkTest.call(controller, command, args);
    }
}
