/*
 * Rules of the SDK checked directly on its classes, without a running app for most tests: data
 * registry priority and persistence, delete and restart states, user property keys, swipe
 * handling, do-not-disturb ranges and banned events. Before each test a fresh DataRegistry is
 * built on the application's PreferenceStorage, and put writes to it with source "test". Only the
 * do-not-disturb test uses the app's own PushHandler.
 */
package com.elnonor.brix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.config.S3ConfigHandler;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.core.DefaultLogger;
import io.selvedex.sdk.core.UserPropertyManager;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.DeleteSyncState;
import io.selvedex.sdk.domain.model.SdkEvent;
import io.selvedex.sdk.inappmessage.SwipeTouchListener;
import io.selvedex.sdk.network.EventDispatcher;
import io.selvedex.sdk.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's rules that several jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    /**
     * Shared by the registry and the property manager, and also used by a second registry that
     * reloads saved items.
     */
    PreferenceStorage storage;
    DataRegistry registry;

    @Before
    public void registry() {
        storage = new PreferenceStorage(RuntimeEnvironment.getApplication());
        registry = new DataRegistry(storage, new DefaultLogger());
    }

    void put(DataKey key, Object value, int priority) {
        // Every item is written with source "test" and the flag true; only key, value and priority
        // vary.
        registry.putUnit(new DataItem(key, value, priority, "test", true));
    }

    @Test
    public void aLowerPriorityNeverOverwritesAndSavedItemsComeBack() throws Exception {
        put(DataKey.STRING_LOCATION_LWID, "first", 5);
        // Priority 1 is below the stored 5, so "second" is dropped and "first" stays.
        put(DataKey.STRING_LOCATION_LWID, "second", 1);
        assertEquals("first", registry.getString(DataKey.STRING_LOCATION_LWID, null));
        DataRegistry loaded = new DataRegistry(storage, new DefaultLogger());
        // toJsonString and loadFromJson round-trip the registry, so the reloaded registry still
        // reads "first".
        loaded.loadFromJson(registry.toJsonString());
        assertEquals("first", loaded.getString(DataKey.STRING_LOCATION_LWID, null));
    }

    @Test
    public void deleteAndRestartStatesFollowTheStopAndSyncFlags() {
        // With neither flag set the state is NORMAL.
        assertEquals(DeleteSyncState.NORMAL, ConditionUtils.getDeleteSyncState(registry));
        put(DataKey.BOOLEAN_IS_SDK_STOPPED, true, 5);
        put(DataKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC, false, 5);
        // Stopped but not synced gives DELETE_NOT_SYNCED; once the sync flag is true it is
        // DELETE_SYNCED.
        assertEquals(DeleteSyncState.DELETE_NOT_SYNCED, ConditionUtils.getDeleteSyncState(registry));
        put(DataKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC, true, 5);
        assertEquals(DeleteSyncState.DELETE_SYNCED, ConditionUtils.getDeleteSyncState(registry));
        put(DataKey.BOOLEAN_IS_SDK_STOPPED, false, 5);
        // With the sync flag still true but stopped cleared, the state is INIT_RESTART_NOT_SYNCED.
        assertEquals(DeleteSyncState.INIT_RESTART_NOT_SYNCED, ConditionUtils.getDeleteSyncState(registry));
    }

    @Test
    public void userPropertyKeysAreMendedOrRefused() {
        UserPropertyManager manager = new UserPropertyManager(storage, new DefaultLogger(), registry);
        // Three keys: a hyphenated one, a capitalised one and one over fifty characters long.
        SdkEvent event = new SdkEvent().put("first-name", "string:Ann").put("Upper", "long:1")
                .put("k123456789012345678901234567890123456789012345678901", "long:2");
        assertTrue(manager.applyCommand(event));
        // Only the hyphenated key is kept, as first_name; neither "Upper" nor the long key reaches
        // the properties.
        assertEquals(new HashMap<String, Object>() {{ put("first_name", "string:Ann"); }}, manager.properties);
        // applyCommand returns whether the properties changed, so setting first_name to its
        // current value gives false.
        assertFalse(manager.applyCommand(new SdkEvent().put("first_name", "string:Ann")));
        // A null value removes the property and counts as a change.
        assertTrue(manager.applyCommand(new SdkEvent().put("first_name", null)));
        assertTrue(manager.properties.isEmpty());
    }

    @Test
    public void aSwipeGoesTheWayTheViewWasDraggedAndACancelPutsItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(1000, 100));
        // The view is laid out 1000 pixels wide so drags of several hundred pixels have room.
        view.layout(0, 0, 1000, 100);
        List<String> calls = new ArrayList<>();
        SwipeTouchListener listener = new SwipeTouchListener(activity) {
            public void onSwipeLeft(MotionEvent event) { calls.add("left"); }
            public void onSwipeRight(MotionEvent event) { calls.add("right"); }
            public void onTap() { calls.add("tap"); }
        };
        // Each row is action, x and event time in milliseconds: down at x=800, a drag to 200 by
        // 500 ms, then two small moves, which ends in one left swipe.
        int[][] leftThenStill = {{MotionEvent.ACTION_DOWN, 800, 0}, {MotionEvent.ACTION_MOVE, 200, 500}, {MotionEvent.ACTION_MOVE, 200, 600},
                {MotionEvent.ACTION_MOVE, 150, 700}};
        for (int[] touch : leftThenStill) {
            // Every event has down time 0, y 50 and no meta state.
            listener.onTouch(view, MotionEvent.obtain(0, touch[2], touch[0], touch[1], 50, 0));
        }
        assertEquals(Arrays.asList("left"), calls);
        calls.clear();
        // The drag moved the view, so it is put back at 0 before the second gesture.
        view.setX(0);
        // Down at 800, a drag to 600, then a cancel, which must put the view back at 0 and report
        // nothing.
        int[][] cancelled = {{MotionEvent.ACTION_DOWN, 800, 0}, {MotionEvent.ACTION_MOVE, 600, 500}, {MotionEvent.ACTION_CANCEL, 600, 600}};
        for (int[] touch : cancelled) {
            listener.onTouch(view, MotionEvent.obtain(0, touch[2], touch[0], touch[1], 50, 0));
        }
        assertEquals(0f, view.getX(), 0f);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void doNotDisturbHoursMayCrossMidnight() throws Exception {
        PushHandler sdk = ((BrixApplication) RuntimeEnvironment.getApplication()).sdk;
        // Start 22:00 and end 07:00 on the same day give a range that runs past midnight; years
        // count from 1900 and months from 0.
        Date start = new Date(2026 - 1900, 0, 10, 22, 0);
        Date end = new Date(2026 - 1900, 0, 10, 7, 0);
        // Each call gets its own clones of start and end, so the three checks share no Date
        // objects.
        assertTrue(sdk.isInDoNotDisturbRange(new Date(2026 - 1900, 0, 10, 3, 0), (Date) start.clone(), (Date) end.clone()));
        assertTrue(sdk.isInDoNotDisturbRange(new Date(2026 - 1900, 0, 10, 23, 0), (Date) start.clone(), (Date) end.clone()));
        // 03:00 and 23:00 fall inside the range and noon falls outside it.
        assertFalse(sdk.isInDoNotDisturbRange(new Date(2026 - 1900, 0, 10, 12, 0), (Date) start.clone(), (Date) end.clone()));
    }

    @Test
    public void onlyExactBannedEventsOfTheirTypeAreBlocked() {
        S3ConfigHandler config = new S3ConfigHandler(registry, RuntimeEnvironment.getApplication(),
                new EventDispatcher("GET", null, new HashMap<>(), null));
        // Banned entries are "type:name"; the entry without a type is there to show it blocks
        // nothing asked here.
        config.bannedEventList = new JSONArray().put("custom:buy").put("abx:login").put("bad");
        assertTrue(config.isEventBlocked("buy", "custom"));
        assertTrue(config.isEventBlocked("login", "abx"));
        // Matching is on the exact pair, so the same name under another type, or a longer name, is
        // not blocked.
        assertFalse(config.isEventBlocked("buy", "abx"));
        assertFalse(config.isEventBlocked("buyer", "custom"));
        // Setting the list field directly writes nothing to the registry.
        assertNull(registry.getString(DataKey.STRING_S3_CONFIG_BLOCKED_EVTLIST, null));
    }
}
