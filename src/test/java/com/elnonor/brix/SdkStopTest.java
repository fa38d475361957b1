/*
 * Deleting user data, restarting and the forget-me request, each checked against what the server
 * received and the state the controller ends in. Every test starts the app first, then submits a
 * controller command whose success and failure runnables count into the two shared counters. Waits
 * combine a counter with the controller's current context, DisabledSdk after a stop and
 * SelvedexApi after a restart.
 */
package com.elnonor.brix;

import static com.elnonor.brix.SdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.controller.DisabledSdk;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.controller.SelvedexApi;
import io.selvedex.sdk.data.DataKey;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStopTest extends SdkTestBase {
    /**
     * Counted across every command in a test, so a restart after a delete waits for 2.
     */
    final AtomicInteger succeeded = new AtomicInteger();
    final AtomicInteger failed = new AtomicInteger();

    @Before
    public void start() throws Exception {
        startApp();
    }

    void deleteAndStop() throws Exception {
        controller.submit(SdkController.Command.DELETE_USER_DATA_AND_STOP_SDK, null, (Runnable) succeeded::incrementAndGet, (Runnable) failed::incrementAndGet);
    }

    @Test
    public void deletingUserDataErasesItOnTheServerAndStopsTheSdk() throws Exception {
        deleteAndStop();
        await(() -> succeeded.get() == 1 && controller.abxContext instanceof DisabledSdk);
        assertEquals("DELETE", server.drRequests.get(0).getString("type"));
        // startApp waited for this device's first_open, so finding none now shows the server
        // dropped the device's events on the delete.
        assertTrue(eventsNamed("first_open").isEmpty());
        assertTrue(context.dataRegistry.getBooleanOrDefault(DataKey.BOOLEAN_IS_SDK_STOPPED, false));
    }

    @Test
    public void aDeleteAlreadySyncedSucceedsWithoutAnotherRequest() throws Exception {
        deleteAndStop();
        await(() -> succeeded.get() == 1 && controller.abxContext instanceof DisabledSdk);
        // The second delete comes after the first has synced; it succeeds without a second request
        // to the server.
        deleteAndStop();
        await(() -> succeeded.get() == 2);
        assertEquals(1, server.drRequests.size());
        assertEquals(0, failed.get());
    }

    @Test
    public void restartingAfterADeleteStartsTheSdkAgain() throws Exception {
        deleteAndStop();
        await(() -> controller.abxContext instanceof DisabledSdk);
        controller.submit(SdkController.Command.RESTART_SDK, null, (Runnable) succeeded::incrementAndGet, (Runnable) failed::incrementAndGet);
        await(() -> succeeded.get() == 2 && controller.abxContext instanceof SelvedexApi);
        // The restart sends its own request, making two, with the same adid as the delete.
        assertEquals(2, server.drRequests.size());
        assertEquals(server.drRequests.get(0).getJSONObject("device_ids").getString("adid"),
                server.drRequests.get(1).getJSONObject("device_ids").getString("adid"));
        // The default true makes a missing flag fail the check; the restart must store false.
        assertTrue(!context.dataRegistry.getBooleanOrDefault(DataKey.BOOLEAN_IS_SDK_STOPPED, true));
    }

    @Test
    public void forgetMeSendsTheErasureAndDisablesTheSdk() throws Exception {
        controller.requestGdprForgetMe();
        await(() -> controller.abxContext instanceof DisabledSdk);
        // The sync marker becomes 1 once the server has taken the erasure.
        await(() -> context.dataRegistry.getLong(DataKey.LONG_GDPR_FORGETME_SERVER_SYNC, 0L) == 1L);
        assertEquals(context.dataRegistry.getString(DataKey.STRING_ADID, null),
                server.gdprRequests.get(0).getJSONArray("subject_identities").getJSONObject(0).getString("identity_value"));
        assertTrue(eventsNamed("first_open").isEmpty());
    }
}
