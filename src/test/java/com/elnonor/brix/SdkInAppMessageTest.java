/*
 * Tests in-app message campaigns from fetch to display. campaign builds a server campaign JSON
 * with one in-app event trigger, and the local startApp puts the given campaigns on the server,
 * starts the app, waits until the in-app message flag is stored as active, and fetches them. Tests
 * then trigger messages by logging events, opening by id or logging out, and look for a visible
 * InAppMessageView among the activity's content children. Messages are closed through the shared
 * InAppMessageManager singleton, and the @After closes any still open. Where a test must show that
 * nothing appears, it sleeps and idles the main looper before checking.
 */
package com.elnonor.brix;

import static com.elnonor.brix.SdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import analytics.AnalyticsServer;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.inappmessage.InAppMessageManager;
import io.selvedex.sdk.ui.inappmessage.InAppMessageView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkInAppMessageTest extends SdkTestBase {
    /** The message manager is one per process: a message left open would block the next test's. */
    @After
    public void stop() throws Exception {
        // app stays null when a test fails before starting, so the check guards shown(); after
        // closing, the wait on the manager's shown flag keeps the next test from starting while a
        // close is still pending.
        if (app != null && shown() != null) {
            InAppMessageManager.getInstance().handleClose(io.selvedex.sdk.domain.model.InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
            await(() -> !InAppMessageManager.getInstance().shown.get());
        }
    }

    static JSONObject campaign(String id, String type, String layout, String event) throws Exception {
        // The contents carry text, an image, a button, a close button and banner and scroll
        // options at once, so one builder serves every type and layout the tests ask for.
        JSONObject contents = new JSONObject()
                .put("bg_style", new JSONObject().put("bg_color", "#FFFFFF").put("overlay_color", "#99000000"))
                .put("text", new JSONObject().put("title", "Hello " + id).put("title_color", "#000000").put("body", "Body")
                        .put("body_color", "#333333").put("align", "center"))
                .put("buttons", new JSONArray().put(new JSONObject().put("button_id", "b1").put("text", "OK").put("text_color", "#FFFFFF")
                        .put("bg_color", "#1E88E5").put("border_color", "#1E88E5")
                        .put("click_action", new JSONObject().put("action_id", "a1").put("action_type", "close").put("action_arg", ""))))
                .put("default_close_button", new JSONObject().put("color", "#FFFFFF").put("bg_color", "#000000"))
                .put("image", new JSONObject().put("url", new JSONObject().put("portrait", AnalyticsServer.imageUrl(40, 60))
                        .put("landscape", AnalyticsServer.imageUrl(60, 40))))
                .put("sticky_banner_option", new JSONObject().put("align", "top")
                        .put("click_action", new JSONObject().put("action_id", "sb").put("action_type", "close").put("action_arg", "")))
                .put("scrollable_image_option", new JSONObject().put("align", "center"));
        // Frequency caps start at 0 and tests raise them where needed; the single trigger fires on
        // the given event name, such as "custom:buy", with priority 1.
        return new JSONObject().put("campaign_id", id).put("type", type).put("layout", layout)
                .put("page_orientation", new JSONArray().put("portrait").put("landscape"))
                .put("timezone_type", "Local").put("timezone_offset", 0)
                .put("start_datetime", "2024-01-01T00:00:00.0000000Z").put("end_datetime", "")
                .put("last_updated_datetime", "2024-01-01T00:00:00.0000000Z")
                .put("frequency_cap", new JSONObject().put("per_session", 0).put("per_user", 0))
                .put("triggers", new JSONArray().put(new JSONObject().put("type", "inappevent").put("evt", event).put("priority", 1)))
                .put("available_time", new JSONArray())
                .put("contents", contents);
    }

    void startApp(JSONObject... held) throws Exception {
        // Campaigns are placed under the app key before the app starts, so the startup fetch can
        // already see them.
        server.campaigns.put(SdkTest.appKey(), new JSONArray(Arrays.asList(held)));
        startApp();
        // Fetching is held back until the active flag reads 1; the assertion message carries the
        // result's text when the fetch fails.
        await(() -> context.dataRegistry.getLong(io.selvedex.sdk.data.DataKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, 0L) == 1L);
        Result<?> fetched = call(SdkController.Command.FETCH_IN_APP_MESSAGE);
        assertTrue(String.valueOf(fetched), fetched.isSucceeded());
    }

    /** The message view shown over the activity, or null. */
    InAppMessageView shown() {
        // Only visible children count, so a message hidden at pause reads as null here.
        ViewGroup content = app.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof InAppMessageView && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (InAppMessageView) content.getChildAt(i);
            }
        }
        return null;
    }

    void awaitShown() throws InterruptedException {
        await(() -> shown() != null);
    }

    List<DfnInAppMessage> all() throws Exception {
        Result<List<DfnInAppMessage>> listed = call(SdkController.Command.GET_ALL_IN_APP_MESSAGE);
        // The cast assumes the listing succeeded.
        return ((Success<List<DfnInAppMessage>>) listed).value;
    }

    @Test
    public void campaignsAreFetchedCachedListedAndDeleted() throws Exception {
        startApp(campaign("m1", "modal", "text", "custom:buy"), campaign("f1", "full_screen", "image", "custom:win"));
        assertEquals(2, all().size());

        // Zero minutes to expiry, set on both the server and the data registry, makes the cached
        // campaigns due again, so the next fetch goes to the server.
        server.minutesToExpiry = 0;
        controller.submit(SdkController.Command.PUT_DATA_REGISTRY, new io.selvedex.sdk.data.DataItem(
                io.selvedex.sdk.data.DataKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, 0, 5, "test", true));
        assertTrue(((Result<?>) call(SdkController.Command.FETCH_IN_APP_MESSAGE)).isSucceeded());
        // Two requests: the startup fetch and this one; the second must carry a checksum of the
        // cache, and the list stays at two.
        assertEquals(2, server.campaignRequests.size());
        assertFalse(server.campaignRequests.get(1).isNull("checksum"));
        assertEquals(2, all().size());

        controller.submit(SdkController.Command.DELETE_ALL_IN_APP_MESSAGE_DB_CONTENTS);
        // The delete command is submitted without a callback, so the listing is polled until
        // empty; exceptions count as not yet.
        await(() -> {
            try {
                return all().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void campaignsNoLongerActiveOnTheServerAreDropped() throws Exception {
        startApp(campaign("m1", "modal", "text", "custom:buy"));
        // The server now lists no campaigns; once expiry is zero, a refetch must drop m1 from the
        // local cache.
        server.campaigns.put(SdkTest.appKey(), new JSONArray());
        controller.submit(SdkController.Command.PUT_DATA_REGISTRY, new io.selvedex.sdk.data.DataItem(
                io.selvedex.sdk.data.DataKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, 0, 5, "test", true));
        assertTrue(((Result<?>) call(SdkController.Command.FETCH_IN_APP_MESSAGE)).isSucceeded());
        assertTrue(all().isEmpty());
    }

    @Test
    public void aFailedFetchOfAnExpiredCacheDeletesItAndAnswersOnce() throws Exception {
        startApp(campaign("m1", "modal", "text", "custom:buy"));
        // Sets the last response time eleven days back (11 times 86400000 ms), then stops the
        // server so the refetch of this expired cache fails.
        controller.submit(SdkController.Command.PUT_DATA_REGISTRY, new io.selvedex.sdk.data.DataItem(
                io.selvedex.sdk.data.DataKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, System.currentTimeMillis() - 11 * 86400000L, 5, "test", true));
        server.stop();
        List<Result<?>> answers = new CopyOnWriteArrayList<>();
        controller.submit(SdkController.Command.FETCH_IN_APP_MESSAGE, (Completion<Result<?>>) answers::add);
        await(() -> !answers.isEmpty());
        // The extra 300 ms lets any second answer arrive before the count is checked; exactly one
        // failed answer and an emptied cache are expected.
        Thread.sleep(300);
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).isSucceeded());
        assertTrue(all().isEmpty());
    }

    @Test
    public void openingACampaignByIdShowsIt() throws Exception {
        startApp(campaign("m1", "modal", "text", "custom:buy"));
        Result<?> opened = call(SdkController.Command.OPEN_IN_APP_MESSAGE, "m1");
        assertTrue(String.valueOf(opened), opened.isSucceeded());
        awaitShown();
    }
    /**
     * The category "custom" with the name forms the "custom:name" form the triggers are built
     * with.
     */
    void log(String name) {
        controller.logEvent(new EventRecord("custom", name, new java.util.HashMap<>(), 0L, 0L));
    }

    @Test
    public void aMatchingTriggerShowsItsMessageAndAnotherDoesNot() throws Exception {
        startApp(campaign("m1", "modal", "text", "custom:buy"));
        // "browse" matches no trigger; the sleep and idle give any show time to appear before
        // asserting nothing did.
        log("browse");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown());
        log("buy");
        awaitShown();
    }

    @Test
    public void eachTypeInflatesItsLayoutWithTextAndImage() throws Exception {
        startApp(campaign("m1", "modal", "image_and_text", "custom:a"), campaign("f1", "full_screen", "image_and_text", "custom:b"),
                campaign("s1", "sticky_banner", "image_and_text", "custom:c"));
        // The three types put their main text in different views; the sticky banner's view shows
        // the body, so "Body" is expected for s1 rather than its title.
        int[] titles = {io.selvedex.sdk.R.id.com_selvedex_inappmessage_modal_header_text, io.selvedex.sdk.R.id.com_selvedex_inappmessage_title,
                io.selvedex.sdk.R.id.com_selvedex_inappmessage_slideup_textview};
        String[] events = {"a", "b", "c"};
        String[] expected = {"Hello m1", "Hello f1", "Body"};
        for (int i = 0; i < 3; i++) {
            log(events[i]);
            awaitShown();
            android.widget.TextView title = shown().findViewById(titles[i]);
            assertEquals(expected[i], title.getText().toString());
            // Each message is closed and waited out before the next event, so only one is on
            // screen at a time.
            InAppMessageManager.getInstance().handleClose(io.selvedex.sdk.domain.model.InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
            await(() -> shown() == null);
        }
    }

    @Test
    public void aButtonDoesItsActionAndIsReported() throws Exception {
        startApp(campaign("m1", "modal", "text", "custom:buy"));
        log("buy");
        awaitShown();
        // The single button's click action is close, so the message must disappear.
        shown().findViewById(io.selvedex.sdk.R.id.com_selvedex_inappmessage_modal_button_single).performClick();
        await(() -> shown() == null);
        AtomicReference<Result<?>> flushed = new AtomicReference<>();
        // The flush is resubmitted on every poll, since action events may be logged after an
        // earlier flush has run; at least two in_app_message_action events must arrive.
        await(() -> {
            controller.submit(SdkController.Command.FLUSH_ALL_EVENTS, (Completion<Result<?>>) flushed::set);
            return eventsNamed("in_app_message_action").size() >= 2;
        });
    }

    @Test
    public void aReachedSessionOrUserCapStopsTheMessage() throws Exception {
        // m1 is capped at one show per session and fires on custom:buy; m2 is capped at one per
        // user and fires on abx:logout, which the LOGOUT command produces.
        JSONObject capped = campaign("m1", "modal", "text", "custom:buy");
        capped.getJSONObject("frequency_cap").put("per_session", 1);
        JSONObject userCapped = campaign("m2", "modal", "text", "abx:logout");
        userCapped.getJSONObject("frequency_cap").put("per_user", 1);
        startApp(capped, userCapped);
        Runnable[] triggers = {() -> log("buy"), () -> controller.submit(SdkController.Command.LOGOUT)};
        // Each trigger must show its message once; after closing, firing it again must show
        // nothing.
        for (Runnable trigger : triggers) {
            trigger.run();
            awaitShown();
            InAppMessageManager.getInstance().handleClose(io.selvedex.sdk.domain.model.InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
            await(() -> shown() == null);
            trigger.run();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shown());
        }
    }

    @Test
    public void aMessageThatCannotBeBuiltIsNotShownAndBlocksNothing() throws Exception {
        // x1 has a type that cannot be opened, f1 and s1 are text-layout messages of types that
        // show nothing here, and m1 must still open and show afterwards, so those failures must
        // not block it.
        startApp(campaign("x1", "popup", "text", "custom:x"), campaign("f1", "full_screen", "text", "custom:f"),
                campaign("s1", "sticky_banner", "text", "custom:s"), campaign("m1", "modal", "text", "custom:m"));
        assertFalse(((Result<?>) call(SdkController.Command.OPEN_IN_APP_MESSAGE, "x1")).isSucceeded());
        for (String imageless : new String[] {"f1", "s1"}) {
            call(SdkController.Command.OPEN_IN_APP_MESSAGE, imageless);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shown());
        }
        assertTrue(((Result<?>) call(SdkController.Command.OPEN_IN_APP_MESSAGE, "m1")).isSucceeded());
        awaitShown();
    }

    @Test
    public void aShowWhoseActivityIsReleasedDuringTheDownloadEndsInAnError() throws Exception {
        startApp(campaign("m1", "modal", "image", "custom:buy"));
        InAppMessageManager manager = InAppMessageManager.getInstance();
        // m1 is taken straight from the manager's cache to call show directly.
        DfnInAppMessage message = manager.createMessageCache(app.get()).getInAppMessage("m1", true);
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        manager.show(null, null, false); // makes the executor, and goes no further
        // This task waits on the latch, and the test releases it only after pausing the activity,
        // so the show below proceeds with the activity already released.
        manager.executor.submit(() -> {
            held.await();
            return null;
        });
        AtomicReference<Result<?>> result = new AtomicReference<>();
        manager.show(message, result::set, false);
        app.pause();
        held.countDown();
        await(() -> result.get() != null);
        assertFalse(result.get().isSucceeded());
        // The show must fail, and inProgress must be back to false.
        assertFalse(manager.inProgress.get());
    }

    String imageDownloadedParam() throws Exception {
        // Flushes on every poll until an action event arrives, reads the latest one's
        // is_image_downloaded, then clears the server's events so the next call sees only new
        // ones.
        await(() -> {
            controller.submit(SdkController.Command.FLUSH_ALL_EVENTS, (Completion<Result<?>>) result -> { });
            return !eventsNamed("in_app_message_action").isEmpty();
        });
        List<JSONObject> sent = eventsNamed("in_app_message_action");
        String downloaded = sent.get(sent.size() - 1).getJSONObject("event").getJSONObject("param").getString("abx:gf:is_image_downloaded");
        server.events.clear();
        return downloaded;
    }

    @Test
    public void theImpressionTellsWhetherTheImageWasDownloadedBefore() throws Exception {
        startApp(campaign("m1", "modal", "image", "custom:buy"));
        log("buy");
        awaitShown();
        // The first show has to download the image, so it reports false; the second reuses it and
        // reports true.
        assertEquals("boolean:false", imageDownloadedParam());
        InAppMessageManager.getInstance().handleClose(io.selvedex.sdk.domain.model.InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
        await(() -> shown() == null);
        // Waiting on an empty task submitted to the manager's executor lets the test go on only
        // once that executor has reached it.
        InAppMessageManager.getInstance().executor.submit(() -> { }).get();
        log("buy");
        awaitShown();
        assertEquals("boolean:true", imageDownloadedParam());
    }

    @Test
    public void closingAMessageLeavesAClosedKeyboardClosed() throws Exception {
        startApp(campaign("m1", "modal", "text", "custom:buy"));
        // The web view holds focus with no keyboard open; after the message closes, the soft input
        // must still be hidden.
        shadowOf(app.get()).setCurrentFocus(app.get().webView);
        log("buy");
        awaitShown();
        InAppMessageManager.getInstance().handleClose(io.selvedex.sdk.domain.model.InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
        await(() -> shown() == null);
        assertFalse(shadowOf(app.get().getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void anImageTapInLandscapeDoesItsAction() throws Exception {
        // The campaign allows landscape only, and the test runs with the "land" qualifier; the
        // image gets a close click action, so tapping the image view must close the message.
        JSONObject landscapeOnly = campaign("m1", "modal", "image", "custom:buy").put("page_orientation", new JSONArray().put("landscape"));
        landscapeOnly.getJSONObject("contents").getJSONObject("image").put("click_action",
                new JSONObject().put("action_id", "i1").put("action_type", "close").put("action_arg", ""));
        startApp(landscapeOnly);
        assertTrue(((Result<?>) call(SdkController.Command.OPEN_IN_APP_MESSAGE, "m1")).isSucceeded());
        awaitShown();
        shown().findViewById(io.selvedex.sdk.R.id.com_selvedex_inappmessage_modal_imageview).performClick();
        await(() -> shown() == null);
    }

    @Test
    public void aMessageOpenAtPauseComesBackOnResume() throws Exception {
        startApp(campaign("m1", "modal", "text", "custom:buy"));
        log("buy");
        awaitShown();
        // Pausing hides the message view; resuming must show the same message again.
        app.pause();
        await(() -> shown() == null);
        app.resume();
        awaitShown();
    }

    @Test
    public void aRefusedLayoutDoesNotBlockTheNextMessage() throws Exception {
        // m1 uses a "carousel" layout and is not shown; m2 on event "b" must still appear, so the
        // refused one leaves nothing blocked.
        startApp(campaign("m1", "modal", "carousel", "custom:a"), campaign("m2", "modal", "text", "custom:b"));
        log("a");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown());
        log("b");
        awaitShown();
    }

    @Test
    public void aPausedSdkShowsNoMessageUntilResumed() throws Exception {
        startApp(campaign("m1", "modal", "text", "custom:buy"));
        // While in-app messages are paused, opening by id must fail with "paused" in the result
        // text; after resuming, the same open succeeds.
        sdk.pauseInAppMessage();
        Result<?> refused = call(SdkController.Command.OPEN_IN_APP_MESSAGE, "m1");
        assertFalse(refused.isSucceeded());
        assertTrue(String.valueOf(refused), String.valueOf(refused).contains("paused"));
        assertNull(shown());
        sdk.resumeInAppMessage();
        assertTrue(((Result<?>) call(SdkController.Command.OPEN_IN_APP_MESSAGE, "m1")).isSucceeded());
        awaitShown();
    }
}
