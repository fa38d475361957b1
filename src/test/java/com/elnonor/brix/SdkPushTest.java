package com.elnonor.brix;

import static com.elnonor.brix.SdkTest.await;
import static com.elnonor.brix.SdkTest.controller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import analytics.AnalyticsServer;
import com.google.firebase.messaging.RemoteMessage;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import pushstyle.NotificationColor;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkPushTest {
    AnalyticsServer server;
    ActivityController<MainActivity> app;
    PushHandler sdk;
    SdkController controller;
    SdkContext context;

    @Before
    public void start() throws Exception {
        server = new AnalyticsServer().start();
        app = MainActivityTest.start();
        sdk = ((BrixApplication) app.get().getApplication()).sdk;
        controller = controller(sdk);
        context = (SdkContext) controller.controller;
        await(() -> !server.eventsNamed("first_open").isEmpty()
                && context.dataRegistry.getBooleanOrNull(DataKey.BOOLEAN_IS_PUSH_ENABLE_OS) != null);
    }

    @After
    public void stop() {
        server.stop();
    }

    static String push(int id) throws Exception {
        return new JSONObject().put("abx:gf:campaign_id", "c1").put("abx:gf:campaign_revision_no", 1)
                .put("abx:gf:step_id", "s1").put("abx:gf:cycle_time", "t1").put("notification_id", id)
                .put("alert", new JSONObject().put("title", "Hello").put("body", "Sale " + id)).toString();
    }

    List<Notification> receive(int id) throws Exception {
        sdk.onMessageReceived2(RuntimeEnvironment.getApplication(), new RemoteMessage("sender", Collections.singletonMap("abx:gf:fcm", push(id))));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    void doNotDisturbAround(Date now) {
        SimpleDateFormat hhmm = new SimpleDateFormat("HHmm", Locale.US);
        String range = hhmm.format(new Date(now.getTime() - 3600000L)) + hhmm.format(new Date(now.getTime() + 3600000L));
        controller.submit(SdkController.Command.PUT_DATA_REGISTRY, new DataItem(DataKey.BOOLEAN_IS_DO_NOT_DISTURB_ENABLE, true, 5, "test", true));
        controller.submit(SdkController.Command.PUT_DATA_REGISTRY, new DataItem(DataKey.STRING_DO_NOT_DISTURB_TIME_RANGE, range, 5, "test", true));
    }

    @Test
    public void tokenAndSwitchesAreStoredAndLogSetPushOnlyOnAChange() throws Exception {
        sdk.setRegistrationId("token-1");
        sdk.setRegistrationId("token-1");
        sdk.setPushEnable(true);
        await(() -> server.eventsNamed("set_push").size() == 2);
        Thread.sleep(300);
        assertEquals(2, server.eventsNamed("set_push").size());
        assertEquals("token-1", context.dataRegistry.getString(DataKey.STRING_REGISTRATION_ID, null));
        assertTrue(sdk.isPushEnable() && sdk.isPushEnableOs() && sdk.checkPushAvailable());

        doNotDisturbAround(new Date());
        await(() -> !sdk.checkPushAvailable());
    }

    @Test
    public void pushPropertiesIconsAndColourAreStored() {
        sdk.setPushProperties(2, 1);
        sdk.showColoredNotification("small_icon", "large_icon", NotificationColor.RED);
        assertEquals(2L, context.dataRegistry.getLong(DataKey.LONG_PUSH_DB_PRIORITY, 0L));
        assertEquals(1L, context.dataRegistry.getLong(DataKey.LONG_PUSH_DB_VISIBILITY, 0L));
        assertEquals("small_icon", context.dataRegistry.getString(DataKey.STRING_PUSH_DB_SMALL_ICON_NAME, null));
        assertEquals(0xFFFF0000L, context.dataRegistry.getLong(DataKey.LONG_PUSH_DB_ARGB, 0L) & 0xFFFFFFFFL);
    }

    @Test
    public void aMessageBecomesANotificationInThePushStoreAndARepeatedIdIsRefused() throws Exception {
        sdk.setPushEnable(true);
        assertEquals(1, receive(11).size());
        assertEquals(1, receive(11).size());
        assertEquals(11, sdk.getNotificationEvents().get(0).eventId);
        assertEquals(1, sdk.getSavedNotificationIds().length());
        sdk.scheduler.deletePushEvent(11);
        assertEquals(0, sdk.getSavedNotificationIds().length());
    }

    @Test
    public void noNotificationDuringDoNotDisturbHours() throws Exception {
        sdk.setPushEnable(true);
        doNotDisturbAround(new Date());
        await(() -> !sdk.checkPushAvailable());
        assertTrue(receive(12).isEmpty());
    }

    @Test
    public void openingAPushLaunchesTheAppWithItsExtrasAndLogsTheOpen() throws Exception {
        sdk.setPushEnable(true);
        Notification shown = receive(13).get(0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(push(13), open.getStringExtra("abx:gf:fcm"));

        Robolectric.buildActivity(MainActivity.class, open).setup();
        await(() -> {
            controller.submit(SdkController.Command.FLUSH_ALL_EVENTS, (Completion<Object>) result -> { });
            return !server.eventsNamed("push_open").isEmpty() && !server.eventsNamed("open_push").isEmpty();
        });
    }

    @Test
    public void insertedPushDataIsKeptInTheActionHistory() throws Exception {
        controller.submit(SdkController.Command.INSERT_PUSH_DATA, push(14));
        AtomicReference<Result<List<ActionHistory>>> read = new AtomicReference<>();
        await(() -> {
            controller.submit(SdkController.Command.GET_ALL_ACTION_HISTORY, Arrays.asList("PUSH_ANDROID"), (Completion<Result<List<ActionHistory>>>) read::set);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            return read.get() != null && !((Success<List<ActionHistory>>) read.get()).value.isEmpty();
        });
        assertEquals("PUSH_ANDROID::14", ((Success<List<ActionHistory>>) read.get()).value.get(0).historyId);
    }
}
