package com.elnonor.brix;

import static com.elnonor.brix.SdkTest.await;

import analytics.AnalyticsServer;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data.DataKey;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/**
 * The analytics server's stand-in and the app started against it, as the SDK's tests share them.
 * The SDK starts with the Application, before a test's @Before, and asks for its remote config
 * once the ids are loaded, when the server may not be up or not yet hold the test's config. So
 * the server starts only once it holds the config, and the app asks for the config again.
 */
public abstract class SdkTestBase {
    AnalyticsServer server;
    ActivityController<MainActivity> app;
    PushHandler sdk;
    SdkController controller;
    SdkContext context;

    @Before
    public void createServer() throws Exception {
        server = new AnalyticsServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the server with the given remote config (null: its default), then the app. */
    void launch(String config) throws Exception {
        if (config != null) {
            server.configs.put(SdkTest.appKey(), config);
        }
        server.start();
        app = MainActivityTest.start();
        sdk = ((BrixApplication) app.get().getApplication()).sdk;
        controller = SdkTest.controller(sdk);
        context = (SdkContext) controller.controller;
        context.getEventBlocker().requestAppConfig();
    }

    /** Launches, and waits until the config is applied and the first open has arrived. */
    void startApp(String config) throws Exception {
        launch(config);
        await(() -> context.dataRegistry.getString(DataKey.STRING_REMOTE_CONFIG_UPDATE_DATE, null) != null
                && !server.eventsNamed("first_open").isEmpty());
    }

    void startApp() throws Exception {
        startApp(null);
    }

    <T> T call(SdkController.Command command, Object... args) throws Exception {
        return SdkTest.call(controller, command, args);
    }
}
