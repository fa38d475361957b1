/*
 * Exercises the SDK's event pipeline end to end against the test analytics server: events logged
 * through the controller, which are held and which are sent at once, filtering set by remote
 * config, resending after a failed send, paging, sessions, login and user properties. Each test
 * starts the app through the base class, optionally with a remote config JSON, then acts on the
 * controller and waits until the server has received events of a given name. Property values
 * travel as type-prefixed strings, so the assertions compare forms such as "long:2".
 */
package com.elnonor.brix;

import static com.elnonor.brix.SdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.AnalyticsServer;
import io.selvedex.sdk.controller.DisabledSdk;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkEventsTest extends SdkTestBase {

    /** Event properties as the SDK's callers give them: values marked with their types. */
    static Map<String, Object> properties(Object... pairs) {
        Map<String, Object> properties = new HashMap<>();
        // Arguments are read two at a time, key then value; each key must be a String or the cast
        // fails.
        for (int i = 0; i < pairs.length; i += 2) {
            properties.put((String) pairs[i], pairs[i + 1]);
        }
        // In PREFIX form each value gains its type in front, as the assertions show: "noads" is
        // sent as "string:noads" and 2 as "long:2".
        return CommonUtils.parseValueWithDataType(properties, CommonUtils.FixType.PREFIX);
    }

    void flush() throws Exception {
        call(SdkController.Command.FLUSH_ALL_EVENTS);
    }

    /**
     * Waits until the server holds at least one event of this name, then returns the "event"
     * object of the latest one, so a repeated name reads the newest.
     */
    JSONObject event(String name) throws Exception {
        await(() -> !eventsNamed(name).isEmpty());
        List<JSONObject> named = eventsNamed(name);
        return named.get(named.size() - 1).getJSONObject("event");
    }

    @Test
    public void aLoggedEventWaitsInTheQueueAndGoesWithItsPropertiesLocationAndUserOnFlush() throws Exception {
        startApp(null);
        sdk.setLocation(37.5, 127.25);
        controller.submit(SdkController.Command.SAVE_USER_PROPERTY, sdk.makeUserProperties(new JSONObject().put("age", 30)));
        controller.logEvent(new EventRecord("custom", "purchase", properties("item", "noads", "count", 2), 0L, 0L));
        // The short wait shows the event is held in the queue rather than sent at once; only the
        // flush below releases it.
        Thread.sleep(300);
        assertTrue(eventsNamed("purchase").isEmpty());

        flush();
        JSONObject purchase = event("purchase");
        assertEquals("string:noads", purchase.getJSONObject("param").getString("item"));
        assertEquals("long:2", purchase.getJSONObject("param").getString("count"));
        assertEquals(37.5, purchase.getJSONObject("location").getDouble("lat"), 0.0);
        // User properties ride along with the event under an "abx:"-prefixed key, typed the same
        // way as event params.
        assertEquals("long:30", purchase.getJSONObject("user_properties").getString("abx:age"));
    }

    @Test
    public void thirtyQueuedEventsGoWithoutAFlush() throws Exception {
        startApp(null);
        // No flush is issued here; the test passes only if the queue sends by itself once thirty
        // events are held.
        for (int i = 0; i < 30; i++) {
            controller.logEvent(new EventRecord("custom", "tap", properties("n", i), 0L, 0L));
        }
        await(() -> !eventsNamed("tap").isEmpty());
    }

    @Test
    public void exemptEventsGoAtOnce() throws Exception {
        startApp(null);
        // An "abx" category event named set_push must reach the server with no flush at all.
        controller.logEvent(new EventRecord("abx", "set_push", properties(), 0L, 0L));
        event("set_push");
    }

    @Test
    public void blockedAndUnsampledEventsAreDropped() throws Exception {
        // The config names custom:secret under "white" and gives custom:rare a sampling
        // probability of 0; of the three logged events, only "kept" may arrive.
        startApp("{\"white\":[\"custom:secret\"],\"eventSamplings\":{\"probabilities\":{\"custom:rare\":0}}}");
        controller.logEvent(new EventRecord("custom", "secret", properties(), 0L, 0L));
        controller.logEvent(new EventRecord("custom", "rare", properties(), 0L, 0L));
        controller.logEvent(new EventRecord("custom", "kept", properties(), 0L, 0L));
        flush();
        event("kept");
        assertTrue(eventsNamed("secret").isEmpty());
        assertTrue(eventsNamed("rare").isEmpty());
    }

    @Test
    public void aFailedSendKeepsTheEventsForTheNextFlush() throws Exception {
        startApp(null);
        // The server is stopped so the first flush fails; a new server then receives the same
        // event on the next flush, so a failed send must not discard it.
        server.stop();
        controller.logEvent(new EventRecord("custom", "offline", properties(), 0L, 0L));
        call(SdkController.Command.FLUSH_ALL_EVENTS);
        // Gives the failed send time to finish before the server comes back.
        Thread.sleep(500);
        server = new AnalyticsServer().start();
        flush();
        event("offline");
    }

    @Test
    public void pagedEventsAreNumberedUnderOneEvent() throws Exception {
        startApp(null);
        List<JSONObject> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pages.add(new JSONObject().put("row", i));
        }
        // Three page objects are logged under one event name; each copy sent carries "abx:page"
        // counted from 1, so the third page reads "long:3".
        controller.submit(SdkController.Command.LOG_SAME_EVENT_WITH_PAGING, "list", "custom", pages);
        flush();
        await(() -> eventsNamed("list").size() == 3);
        List<JSONObject> sent = eventsNamed("list");
        for (int i = 0; i < 3; i++) {
            assertEquals("long:" + (i + 1), sent.get(i).getJSONObject("event").getJSONObject("param").getString("abx:page"));
        }
    }

    @Test
    public void aPauseAndResumeEndTheSessionAndOpenANewOne() throws Exception {
        startApp(null);
        // The 50 ms gap keeps the ended session's length above zero.
        app.pause();
        Thread.sleep(50);
        app.resume();
        // Once resumed is true the new session has begun; the flush must then carry both the
        // end_session of the old one and a new basic_open.
        await(() -> controller.resumed);
        flush();
        JSONObject end = event("end_session");
        assertTrue(end.getLong("session_length") > 0);
        event("basic_open");
    }

    @Test
    public void loginGetUserIdAndLogout() throws Exception {
        startApp(null);
        Result<?> login = call(SdkController.Command.LOGIN, "user-1");
        assertTrue(login.isSucceeded());
        event("login");
        Result<?> userId = call(SdkController.Command.GET_USER_ID);
        assertEquals("user-1", ((Success<?>) userId).value);

        // After logout the user id reads as an empty string inside a Success, not as a failure.
        controller.submit(SdkController.Command.LOGOUT);
        Result<?> after = call(SdkController.Command.GET_USER_ID);
        assertEquals("", ((Success<?>) after).value);
    }

    @Test
    public void userPropertiesAreSavedCheckedAndCleared() throws Exception {
        startApp(null);
        // The key with a space, "Bad Key", is dropped while "level" is stored, and this save also
        // emits user_property_changed.
        controller.submit(SdkController.Command.SAVE_USER_PROPERTY,
                sdk.makeUserProperties(new JSONObject().put("level", 3).put("Bad Key", 1)));
        event("user_property_changed");
        await(() -> context.userPropertyManager.properties.containsKey("level"));
        assertFalse(context.userPropertyManager.properties.containsKey("Bad Key"));

        // The WITHOUT_EVENT command still stores the property.
        controller.submit(SdkController.Command.SAVE_USER_PROPERTY_WITHOUT_EVENT, sdk.makeUserProperties(new JSONObject().put("coins", 9)));
        await(() -> context.userPropertyManager.properties.containsKey("coins"));

        controller.submit(SdkController.Command.CLEAR_USER_PROPERTY);
        await(() -> context.userPropertyManager.properties.isEmpty());
    }

    @Test
    public void theRemoteConfigCapsPropertyKeys() throws Exception {
        // This config is expected to set limits.maxPropertyKeys to 1, so only one of the two keys
        // saved below may be kept.
        startApp("{\"green\":\"1\"}");
        await(() -> context.limits.maxPropertyKeys == 1);
        controller.submit(SdkController.Command.SAVE_USER_PROPERTY, sdk.makeUserProperties(new JSONObject().put("a", 1).put("b", 2)));
        await(() -> context.userPropertyManager.properties.size() == 1);
    }

    /**
     * Uses launch rather than startApp, then waits until the controller's context has been
     * replaced by a DisabledSdk.
     */
    void startDisabledBy(String config) throws Exception {
        launch(config);
        await(() -> controller.abxContext instanceof DisabledSdk);
    }

    @Test
    public void aPausingRemoteConfigDisablesTheSdk() throws Exception {
        startDisabledBy("{\"red\":\"1\"}");
    }

    @Test
    public void anAllStopRemoteConfigDisablesTheSdk() throws Exception {
        startDisabledBy("{\"blue\":\"1\"}");
    }
}
