/*
 * Tests action history syncing between the SDK's local store and the test server. Before each test
 * the app is started and resumed, the server's device key is built from the stored ADID, and two
 * histories, h1 of type PUSH_ANDROID and h2 of type IAM, are placed on the server under that key.
 * fetch asks the SDK for them and waits for its callback, while local reads the local store
 * through a controller command. Each test fetches first, then deletes or clears and compares both
 * sides.
 */
package com.elnonor.brix;

import static com.elnonor.brix.SdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkHistoryTest extends SdkTestBase {
    /**
     * Both seeded types are requested, so a fetch covers h1 and h2.
     */
    static final List<String> TYPES = Arrays.asList("PUSH_ANDROID", "IAM");
    String device;

    @Before
    public void start() throws Exception {
        startApp();
        await(() -> controller.resumed);
        // The server keys histories by "device:" plus the ADID, which matches the ADID id type
        // passed to fetchActionHistory.
        device = "device:" + context.dataRegistry.getString(DataKey.STRING_ADID, null);
        // Timestamps 1000 and 2000 are kept distinct; h1's 1000 is passed again when it is
        // deleted.
        server.historiesOf(device).add(history("h1", "PUSH_ANDROID", 1000));
        server.historiesOf(device).add(history("h2", "IAM", 2000));
    }

    static JSONObject history(String id, String type, long timestamp) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("contents", new JSONObject().put("title", id))
                .put("timestamp", timestamp).put("is_read", false);
    }

    List<ActionHistory> local(List<String> types) throws Exception {
        Result<List<ActionHistory>> all = call(SdkController.Command.GET_ALL_ACTION_HISTORY, types);
        // The cast assumes the read succeeded; a failure would surface as a ClassCastException.
        return ((Success<List<ActionHistory>>) all).value;
    }

    List<ActionHistory> fetch() throws Exception {
        // The result arrives through a callback, possibly on another thread; the AtomicReference
        // makes it visible to the polling await, and non-null means the fetch has finished.
        AtomicReference<Result<List<ActionHistory>>> result = new AtomicReference<>();
        sdk.fetchActionHistory("token", ActionHistoryIdType.ADID, TYPES, result::set);
        await(() -> result.get() != null);
        return ((Success<List<ActionHistory>>) result.get()).value;
    }

    @Test
    public void fetchedHistoriesAreStoredAsSynced() throws Exception {
        assertEquals(2, fetch().size());
        List<ActionHistory> stored = local(TYPES);
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).isServerSynced && stored.get(1).isServerSynced);
    }

    @Test
    public void theLocalStoreIsReadByPageAndByType() throws Exception {
        fetch();
        // With 0 and 1 the page holds a single history although two are stored; the type filter
        // below then returns only h2.
        Result<List<ActionHistory>> page = call(SdkController.Command.GET_ACTION_HISTORY, 0, 1, TYPES);
        assertEquals(1, ((Success<List<ActionHistory>>) page).value.size());
        List<ActionHistory> iam = local(Arrays.asList("IAM"));
        assertEquals(1, iam.size());
        assertEquals("h2", iam.get(0).historyId);
    }

    @Test
    public void deletingOneRemovesItHereAndOnTheServer() throws Exception {
        fetch();
        // h1 is deleted by token, id and its timestamp 1000; it must go from both the local store
        // and the server, leaving only h2 on each.
        Result<?> deleted = call(SdkController.Command.DELETE_ACTION_HISTORY, "token", "h1", 1000L);
        assertTrue(deleted.isSucceeded());
        assertEquals(1, local(TYPES).size());
        assertEquals(1, server.historiesOf(device).size());
        assertEquals("h2", server.historiesOf(device).get(0).getString("id"));
    }

    @Test
    public void deletingAllClearsTheSyncedOnesAndTheServers() throws Exception {
        fetch();
        Result<?> deleted = call(SdkController.Command.DELETE_ALL_ACTION_HISTORY, "token", ActionHistoryIdType.ADID);
        assertTrue(deleted.isSucceeded());
        assertTrue(local(TYPES).isEmpty());
        assertTrue(server.historiesOf(device).isEmpty());
    }

    @Test
    public void clearingSyncedOrAllEmptiesTheLocalStoreOnly() throws Exception {
        fetch();
        // Clearing synced histories empties the local store because fetch stored both as synced;
        // the server copy is untouched, so the second fetch refills it.
        assertTrue(((Result<?>) call(SdkController.Command.CLEAR_SYNCED_ACTION_HISTORY_IN_LOCAL_DB)).isSucceeded());
        assertTrue(local(TYPES).isEmpty());
        fetch();
        controller.submit(SdkController.Command.CLEAR_ALL_ACTION_HISTORY_IN_LOCAL_DB);
        // The clear-all command is submitted without a callback, so the local store is polled; an
        // exception while reading counts as not yet empty.
        await(() -> {
            try {
                return local(TYPES).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(2, server.historiesOf(device).size());
    }

    @Test
    public void aRefusedFetchEndsInAnErrorAndOneWithoutHistoriesInNone() throws Exception {
        // A refused fetch must still call back, with a failure; after refuseWith is set to 200 the
        // next fetch succeeds and is expected to return an empty list despite the two seeded
        // histories.
        server.refuseWith = 500;
        AtomicReference<Result<List<ActionHistory>>> result = new AtomicReference<>();
        sdk.fetchActionHistory("token", ActionHistoryIdType.ADID, TYPES, result::set);
        await(() -> result.get() != null);
        assertFalse(result.get().isSucceeded());
        server.refuseWith = 200;
        assertTrue(fetch().isEmpty());
    }
}
