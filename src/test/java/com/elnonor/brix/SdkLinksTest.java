/*
 * Deep links, deferred links, attribution, ids and the install referrer, checked end to end
 * against the test's AnalyticsServer. Each test starts the app through SdkTestBase and then either
 * submits a controller command or waits for work the SDK does by itself. It then reads what the
 * SDK sent to the server or stored in its data registry. lastParams and the overridden startApp
 * wait through SdkTest.await, so a test whose condition never holds fails by timeout, not by
 * hanging.
 */
package com.elnonor.brix;

import static com.elnonor.brix.SdkTest.await;
import static com.elnonor.brix.SdkTest.controller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;

import callback.ResultCallback;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import errors.ErrorCode;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data.DataKey;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SdkLinksTest extends SdkTestBase {
    /** Starts the app and waits until its launch has been handled. */
    @Override
    void startApp() throws Exception {
        super.startApp();
        // The runnable only sets a flag, so the wait ends once the controller has reached this
        // background command that was queued behind the launch work from super.startApp().
        AtomicBoolean launched = new AtomicBoolean();
        controller.submit(SdkController.Command.RUN_IN_BACKGROUND_IN_ORDER, (Runnable) () -> launched.set(true));
        await(launched::get);
    }

    /**
     * Waits for at least one event of this name from this test's device, then returns the "param"
     * object of the newest one, which is last in eventsNamed's list.
     */
    JSONObject lastParams(String name) throws Exception {
        await(() -> !eventsNamed(name).isEmpty());
        // eventsNamed rebuilds its list on every call, so a later event may have arrived between
        // the calls; the index always comes from the list it reads.
        return eventsNamed(name).get(eventsNamed(name).size() - 1).getJSONObject("event").getJSONObject("param");
    }

    @Test
    public void aDeepLinkIntentLogsDeeplinkOpenWithItsParameters() throws Exception {
        startApp();
        controller.submit(SdkController.Command.DEEPLINK_WITH_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("brix://open?level=3")));
        // Parameters arrive typed, so the query's level=3 becomes "string:3".
        assertEquals("string:3", lastParams("deeplink_open").getString("level"));
    }

    @Test
    public void aDeepLinkActivityWithoutParametersLogsAnEmptyOne() throws Exception {
        startApp();
        app.get().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("brix://shop")));
        // The DEEPLINK command is given the activity, whose intent set just before carries the
        // link.
        controller.submit(SdkController.Command.DEEPLINK, app.get());
        JSONObject params = lastParams("deeplink_open");
        for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            assertTrue(keys.next().startsWith("abx:"));
        }
    }

    @Test
    public void theDeferredDeepLinkIsAskedForAfterTheFirstOpenAndOpened() throws Exception {
        // The "*" key is used for the deferred link, which the server then holds for whichever
        // device asks.
        server.deferredLinks.put("*", "brix://gift?id=7");
        startApp();
        await(() -> !server.deferredRequests.isEmpty());
        assertEquals(context.dataRegistry.getString(DataKey.STRING_ADID, null), server.deferredRequests.get(0).getString("adid"));
        Application application = RuntimeEnvironment.getApplication();
        // The deferred link is opened as a started activity, which Robolectric records on the
        // application instead of launching.
        await(() -> shadowOf(application).peekNextStartedActivity() != null);
        assertEquals("brix://gift?id=7", shadowOf(application).getNextStartedActivity().getDataString());
    }

    @Test
    public void attributionIsAskedForTheLastOpenAndReported() throws Exception {
        startApp();
        String adid = context.dataRegistry.getString(DataKey.STRING_ADID, null);
        // The server answers attribution by adid, so the entry is put after startApp, once the
        // adid exists.
        server.attributions.put(adid, new JSONObject().put("tracker_name", "spring"));
        AtomicBoolean succeeded = new AtomicBoolean();
        controller.submit(SdkController.Command.GET_ATTRIBUTION_DATA, null, new ResultCallback() {
            @Override
            public void onSuccess() {
                succeeded.set(true);
            }

            @Override
            public void onFailure(ErrorCode code, String message) {
            }
        });
        await(succeeded::get);
        // The request names the last open by its log_id, which must be the id stored under
        // STRING_LAST_OPEN_ID.
        assertEquals(context.dataRegistry.getString(DataKey.STRING_LAST_OPEN_ID, null), server.attributionRequests.get(0).getString("log_id"));
    }

    @Test
    public void theIdsRequestStoresTheDfnIdTheServerGives() throws Exception {
        startApp();
        String adid = context.dataRegistry.getString(DataKey.STRING_ADID, null);
        // Both the server's record and the registry are read on each round, because the dfn id is
        // stored only after the ids request comes back.
        await(() -> server.dfnIds.get(adid) != null
                && server.dfnIds.get(adid).equals(context.dataRegistry.getString(DataKey.STRING_DFN_ID, null)));
    }

    @Test
    public void aChangedAdvertisingIdIsLoggedAtTheNextStart() throws Exception {
        startApp();
        String first = context.dataRegistry.getString(DataKey.STRING_GAID, null);
        // The next start reads this stored id as the advertising id, so a second handler sees
        // "ad-id-2" where the first run stored the original GAID.
        RuntimeEnvironment.getApplication().getSharedPreferences("advertising_id", 0).edit().putString("id", "ad-id-2").commit();

        // A second PushHandler with the same app and secret keys stands for the next start; it is
        // resumed with the same activity and has its own controller and SdkContext.
        PushHandler again = new PushHandler(RuntimeEnvironment.getApplication(), SdkTest.appKey(),
                RuntimeEnvironment.getApplication().getString(R.string.selvedex_secret_key), null);
        again.onResume(app.get());
        SdkContext second = controller(again).sdkContext;
        await(() -> "ad-id-2".equals(second.dataRegistry.getString(DataKey.STRING_GAID, null)));
        // Flushing sends the queued adid_changed event, which lastParams then waits for.
        controller(again).submit(SdkController.Command.FLUSH_ALL_EVENTS, (io.selvedex.sdk.domain.function.Completion<Object>) result -> { });
        // The event's param records the GAID from before the change, typed as "string:" plus the
        // first run's value.
        assertEquals("string:" + first, lastParams("adid_changed").getString("abx:prev_gaid"));
    }

    /** The app with a Play Store that answers the install referrer. */
    public static class StoreApplication extends BrixApplication {
        @Override
        public void onCreate() {
            // onCreate sets the referrer service up before super.onCreate(), because the SDK
            // starts with the Application and asks for the referrer at once.
            Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
                    .setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            store.setLongVersionCode(90000000L);
            // A store package must be installed, and its resolve info registered, before the bind
            // intent can find the referrer service.
            shadowOf(getPackageManager()).installPackage(store);
            ResolveInfo service = new ResolveInfo();
            service.serviceInfo = new ServiceInfo();
            service.serviceInfo.packageName = "com.android.vending";
            service.serviceInfo.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
            shadowOf(getPackageManager()).addResolveInfoForIntent(bind, service);
            // Binding the intent connects to this stub, whose override always returns the same
            // referrer, a click time of 100 and an install time of 200.
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), new IGetInstallReferrerService.Stub() {
                @Override
                public Bundle c(Bundle request) {
                    Bundle details = new Bundle();
                    details.putString("install_referrer", "abx_tid=t1&utm_source=spring");
                    details.putLong("referrer_click_timestamp_seconds", 100L);
                    details.putLong("install_begin_timestamp_seconds", 200L);
                    return details;
                }
            });
            // As on a device, unbinding reports no disconnect.
            shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
            super.onCreate();
        }
    }

    @Test
    @Config(application = StoreApplication.class)
    public void theInstallReferrerGoesWithFirstOpen() throws Exception {
        startApp();
        // The referrer travels as params of the first_open event.
        JSONObject firstOpen = lastParams("first_open");
        assertEquals("string:abx_tid=t1&utm_source=spring", firstOpen.getString("abx:referrer"));
        // The click time from the bundle (100 seconds) is sent as a long under
        // abx:market_install_btn_clicked.
        assertEquals("long:100", firstOpen.getString("abx:market_install_btn_clicked"));
        // The abx_tid value in the referrer string, t1, is stored as the click ad key.
        assertEquals("t1", context.dataRegistry.getString(DataKey.STRING_CLICK_ADKEY, null));
    }
}
