/*
 * Push handling through the app's PushHandler, from an incoming message to a posted notification
 * and on to the events logged when it is opened. Each test starts the app and waits until the OS
 * push setting has been read. receive delivers a payload under the SDK's data key, runs the main
 * looper and returns what the NotificationManager shadow holds. Settings go in through the
 * handler's setters or through PUT_DATA_REGISTRY commands, which apply asynchronously, so some
 * tests await their effect before receiving.
 */
package com.elnonor.brix;

import static com.elnonor.brix.SdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import analytics.AnalyticsServer;
import com.google.firebase.messaging.RemoteMessage;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import pushstyle.BigTextStyle;
import pushstyle.NotificationColor;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkPushTest extends SdkTestBase {
    @Before
    public void start() throws Exception {
        startApp();
        // Waiting for the OS setting makes sure checkPushAvailable no longer depends on a value
        // that has not been read yet.
        await(() -> context.dataRegistry.getBooleanOrNull(DataKey.BOOLEAN_IS_PUSH_ENABLE_OS) != null);
    }

    /**
     * Builds the SDK's payload: campaign fields, the given notification_id, and an alert whose
     * body is "Sale " plus the id, so payloads differ only by id.
     */
    static String push(int id) throws Exception {
        return new JSONObject().put("abx:gf:campaign_id", "c1").put("abx:gf:campaign_revision_no", 1)
                .put("abx:gf:step_id", "s1").put("abx:gf:cycle_time", "t1").put("notification_id", id).put("gen_while_run", true)
                .put("alert", new JSONObject().put("title", "Hello").put("body", "Sale " + id)).toString();
    }

    List<Notification> receive(int id) throws Exception {
        return receive(push(id));
    }

    List<Notification> receive(String payload) {
        // The payload goes under "abx:gf:fcm", the data key this handler reads; a message without
        // it is not the SDK's.
        sdk.onMessageReceived2(RuntimeEnvironment.getApplication(), new RemoteMessage("sender", Collections.singletonMap("abx:gf:fcm", payload)));
        // Posting happens on the main looper, so it is idled before the manager is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The list holds every notification still posted by the test, not only those from this
        // message.
        return shadowOf(manager).getAllNotifications();
    }

    void doNotDisturbAround(Date now) {
        SimpleDateFormat hhmm = new SimpleDateFormat("HHmm", Locale.US);
        // The range is two HHmm times, one hour before and one after now, joined: at 14:30 it is
        // "13301530"; at 23:30 it is "22300030", crossing midnight.
        String range = hhmm.format(new Date(now.getTime() - 3600000L)) + hhmm.format(new Date(now.getTime() + 3600000L));
        // Both items use priority 5 and go through the controller, so they apply asynchronously.
        controller.submit(SdkController.Command.PUT_DATA_REGISTRY, new DataItem(DataKey.BOOLEAN_IS_DO_NOT_DISTURB_ENABLE, true, 5, "test", true));
        controller.submit(SdkController.Command.PUT_DATA_REGISTRY, new DataItem(DataKey.STRING_DO_NOT_DISTURB_TIME_RANGE, range, 5, "test", true));
    }

    @Test
    public void tokenAndSwitchesAreStoredAndLogSetPushOnlyOnAChange() throws Exception {
        sdk.setRegistrationId("token-1");
        sdk.setRegistrationId("token-1");
        sdk.setPushEnable(true);
        // Three calls give only two set_push events, so one of them logs nothing; the sleep gives
        // a late third event time to arrive before the count is checked again.
        await(() -> eventsNamed("set_push").size() == 2);
        Thread.sleep(300);
        assertEquals(2, eventsNamed("set_push").size());
        assertEquals("token-1", context.dataRegistry.getString(DataKey.STRING_REGISTRATION_ID, null));
        assertTrue(sdk.isPushEnable() && sdk.isPushEnableOs() && sdk.checkPushAvailable());
    }

    @Test
    public void theStoredIconColourAndPriorityAreOnThePostedNotification() throws Exception {
        sdk.setPushEnable(true);
        sdk.setPushProperties(Notification.PRIORITY_HIGH, Notification.VISIBILITY_PUBLIC);
        // The icon is named by its resource name and resolved to the SDK's drawable id on the
        // notification.
        sdk.showColoredNotification("ic_com_selvedex_inappmessage_cancel_button_border", "", NotificationColor.RED);
        Notification shown = receive(10).get(0);
        assertEquals(io.selvedex.sdk.R.drawable.ic_com_selvedex_inappmessage_cancel_button_border, shown.getSmallIcon().getResId());
        // NotificationColor.RED is posted as opaque red in ARGB, 0xFFFF0000.
        assertEquals(0xFFFF0000, shown.color);
        assertEquals(Notification.PRIORITY_HIGH, shown.priority);
        assertEquals(Notification.VISIBILITY_PUBLIC, shown.visibility);
    }

    @Test
    public void aMessageThatIsNotTheSdksPostsNothing() throws Exception {
        sdk.setPushEnable(true);
        // A message without the SDK's key is ignored, and receive then sends one with the right
        // key but a payload that is not JSON; neither posts or saves an id.
        sdk.onMessageReceived2(RuntimeEnvironment.getApplication(), new RemoteMessage("sender", Collections.singletonMap("other", "1")));
        assertTrue(receive("{not json").isEmpty());
        assertEquals(0, sdk.getSavedNotificationIds().length());
    }

    @Test
    public void aPushWithBigTextAndAPicturePostsTheBigPictureWithItsDeepLink() throws Exception {
        sdk.setPushEnable(true);
        // The alert has big-text fields and an image from the server, 40 by 20 pixels.
        receive(new JSONObject(push(15)).put("deep_link_url", "brix://shop")
                .put("alert", new JSONObject().put("title", "Hello").put("big_text_title", "Big").put("big_text_body", "All week")
                        .put("img", AnalyticsServer.imageUrl(40, 20))).toString());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This test awaits the notification instead of using receive's result, so it is read only
        // once one has been posted.
        await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // With both a picture and big text the big-picture template is used, and the big-text
        // title still shows as the big title.
        assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Big", shown.extras.getString(Notification.EXTRA_TITLE_BIG));
        // A width of 40 shows the image was fetched and attached as the picture.
        assertEquals(40, ((android.graphics.Bitmap) shown.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        // The deep link becomes the data of the intent saved in the content intent.
        assertEquals("brix://shop", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void aCallersBigTextPushIsPosted() {
        BigTextStyle style = new BigTextStyle();
        style.title = "News";
        style.text = "A long text";
        // A caller's style is posted at once, so the manager is read without waiting.
        sdk.handleBigTextPush(RuntimeEnvironment.getApplication(), style, false);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A long text", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The content intent carries the style's title under the "bigPushProperties" extra.
        assertEquals("News", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("bigPushProperties"));
    }

    @Test
    public void threeInTheMorningIsQuietOnAMonthsLastDay() {
        // The deprecated Date constructor counts years from 1900 and months from 0, so these are
        // 03:00, 22:00 and 07:00 on 31 January 2026; the range crosses midnight on a month's last
        // day, where the next day falls in another month.
        assertTrue(sdk.isInDoNotDisturbRange(new Date(126, 0, 31, 3, 0), new Date(126, 0, 31, 22, 0), new Date(126, 0, 31, 7, 0)));
    }

    @Test
    public void aMessageBecomesANotificationInThePushStoreAndARepeatedIdIsRefused() throws Exception {
        sdk.setPushEnable(true);
        assertEquals(1, receive(11).size());
        // Both calls return one notification because receive returns everything posted; the
        // repeated id 11 adds no second one.
        assertEquals(1, receive(11).size());
        assertEquals(11, sdk.getNotificationEvents().get(0).eventId);
        // The saved ids hold 11 once, and deleting that push event from the scheduler empties
        // them.
        assertEquals(1, sdk.getSavedNotificationIds().length());
        sdk.scheduler.deletePushEvent(11);
        assertEquals(0, sdk.getSavedNotificationIds().length());
    }

    @Test
    public void noNotificationDuringDoNotDisturbHours() throws Exception {
        sdk.setPushEnable(true);
        doNotDisturbAround(new Date());
        // The registry items apply asynchronously, so the test waits until push is reported
        // unavailable before receiving.
        await(() -> !sdk.checkPushAvailable());
        assertTrue(receive(12).isEmpty());
    }

    @Test
    public void openingAPushLaunchesTheAppWithItsExtrasAndLogsTheOpen() throws Exception {
        sdk.setPushEnable(true);
        Notification shown = receive(13).get(0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // The notification's intent carries the whole payload back under the same key it arrived
        // with.
        assertEquals(push(13), open.getStringExtra("abx:gf:fcm"));

        Robolectric.buildActivity(MainActivity.class, open).setup();
        await(() -> {
            // Each round flushes queued events, because the open events reach the server only when
            // sent.
            controller.submit(SdkController.Command.FLUSH_ALL_EVENTS, (Completion<Object>) result -> { });
            return !eventsNamed("push_open").isEmpty() && !eventsNamed("open_push").isEmpty();
        });
    }

    @Test
    public void insertedPushDataIsKeptInTheActionHistory() throws Exception {
        controller.submit(SdkController.Command.INSERT_PUSH_DATA, push(14));
        AtomicReference<Result<List<ActionHistory>>> read = new AtomicReference<>();
        await(() -> {
            // Each round asks again for the PUSH_ANDROID history, since the insert is
            // asynchronous, and sleeps so the completion can set the result.
            controller.submit(SdkController.Command.GET_ALL_ACTION_HISTORY, Arrays.asList("PUSH_ANDROID"), (Completion<Result<List<ActionHistory>>>) read::set);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt counts as not done, so the await goes on to its next round.
                return false;
            }
            return read.get() != null && !((Success<List<ActionHistory>>) read.get()).value.isEmpty();
        });
        // The history id joins the type and the notification id with "::".
        assertEquals("PUSH_ANDROID::14", ((Success<List<ActionHistory>>) read.get()).value.get(0).historyId);
    }
}
