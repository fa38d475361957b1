/*
 * Acts as the push and app-lifecycle front end of the SDK. The constructor resolves server
 * endpoints from manifest meta-data and builds or adopts a shared SdkContext. It then fills the
 * controller's logger, executor, queues and initial state, and wires the push controller singleton
 * and the push event DAO. Push settings such as the token, enable flags, priority, visibility,
 * do-not-disturb range and seen notification ids live in the context's DataRegistry, and token and
 * enable changes are sent on as "set_push" events. Incoming messages are rebroadcast to
 * PushBroadcastReceiver, and locally built notifications pass a duplicate-id check first. Activity
 * resume and pause drive the in-app message manager and then the controller, with calls less than
 * 10 ms apart dropped.
 */
package io.selvedex.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import io.selvedex.sdk.config2.ApiOptions;
import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.core.DefaultLogger;
import io.selvedex.sdk.core.Logger;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.core.Try;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.InAppMessageAction;
import io.selvedex.sdk.domain.model.PropertySnapshot;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.SdkEvent;
import io.selvedex.sdk.inappmessage.InAppMessageManager;
import io.selvedex.sdk.push.PushController;
import io.selvedex.sdk.push.PushDatabaseHelper;
import io.selvedex.sdk.push.PushEventDao;
import io.selvedex.sdk.remote.PushEvent;
import io.selvedex.sdk.remote.RemotePushModel;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.condition.ConditionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import receiver.PushBroadcastReceiver;
import pushstyle.BigPictureStyle;
import pushstyle.BigTextStyle;
import pushstyle.NotificationColor;

public class PushHandler {
    /**
     * Last context seen. The constructor, onMessageReceived2 and onResume overwrite it, and
     * onPause does so only when given a non-null activity.
     */
    public Context appContext;
    /**
     * Declared as SettingsProvider, but almost every method casts it to SdkController, so those
     * casts depend on this concrete type.
     */
    public SettingsProvider controller = new SdkController();

    /**
     * Millisecond times of the last accepted onResume and onPause calls. They start at zero, so
     * the first call of each is never treated as a duplicate.
     */
    public long lastResumeTime;
    public long lastPauseTime;
    public SdkContext sdkContext = null;

    public static void warmUp() {
        // Intentionally empty.
    }

    /**
     * Order matters here. Endpoints are set before initController builds the initial state, and the
     * controller is initialized before the registry and DAO are wired. A null sdkContext is
     * replaced with a new SdkContext.
     */
    public PushHandler(Context context, String appKey, String secret, SdkContext sdkContext) {
        appContext = context;
        loadServerConfig(context);
        this.sdkContext = sdkContext != null ? sdkContext : new SdkContext();

        // The context gets references to this handler and the controller before initController
        // reads its logger, registry and options.
        this.sdkContext.attach(context, this, controller);

        initController(this.sdkContext);
        registry = PushController.getInstance();
        // The DAO works over the context's push store. getSavedNotificationIds later casts that
        // store to PushDatabaseHelper.
        scheduler = new PushEventDao(this, this.sdkContext.getPushStore());

        // Points the process-wide push controller singleton at this handler instance.
        registry.setController(this);
        ((SdkController) controller).initialize(context, appKey, secret);
        ((SdkController) controller).requestInstallReferrer();
    }

    /**
     * Declared after the constructor but assigned inside it. They stay null only while
     * construction is still running.
     */
    public PushController registry = null;
    public PushEventDao scheduler = null;

    /**
     * Sets the controller's collaborators directly on its fields instead of going through a
     * constructor. Everything after the logger runs inside one try, so a failure at any step
     * disables the SDK instead of letting it continue half-built.
     */
    public final void initController(SdkContext sdkContext) {
        SdkController sdkController = (SdkController) controller;
        sdkController.sdkContext = sdkContext;
        SdkContext context = sdkContext;
        Logger logger;
        // If sdkContext is null, this field read throws and a DefaultLogger is used. The same null
        // then fails at the registry read below, which disables the SDK.
        try {
            logger = context.logger;
        } catch (Exception e) {
            logger = new DefaultLogger();
        }
        sdkController.logger = logger;
        // A single-thread executor runs submitted work one task at a time, in submission order.
        sdkController.executor = Executors.newSingleThreadExecutor();
        // All three queues are new on every call, so calling this again drops anything queued
        // earlier.
        sdkController.onResumeQueue = new ConcurrentLinkedQueue<>();
        sdkController.etcQueue = new ConcurrentLinkedQueue<>();
        sdkController.retryQueue = new ConcurrentLinkedQueue<>();
        try {
            sdkController.dataRegistry = sdkController.sdkContext.dataRegistry;
            sdkController.warmUp();
            // The same ApiOptions object becomes the controller's eventSink and is also passed
            // into the initial state.
            ApiOptions apiOptions = sdkController.eventSink = sdkContext.apiOptions;
            // One InitializingState instance is stored in both the controller and the context, so
            // both start from the same state object.
            sdkController.abxContext = sdkContext.abxContext = new InitializingState(sdkController.sdkContext, apiOptions);
        } catch (Exception e) {
            AbxLog.d(e.toString(), true);
            sdkController.disableSdk("Cannot start controller.");
        }
    }

    /**
     * Stores a push token and logs a "set_push" event only when the token differs from the stored
     * one. Passing the same token again causes no write and no event.
     */
    public void setRegistrationId(String newToken) {
        if (isSdkPaused())
            return;

        if (CommonUtils.isNullOrEmpty(newToken)) {

            AbxLog.w("RegistrationId is null", true);
            return;
        }

        // If the stored token can't be read, it counts as empty, so the new token is always
        // written.
        String oldToken = "";
        if (CommonUtils.notNull(controller)) {
            try {
                oldToken = ((SdkController) controller).getDataRegistry().getString(DataKey.STRING_REGISTRATION_ID, null);
            } catch (Exception ex) {
                oldToken = "";
                AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + ex.toString(), true);
            }
        }

        // The null/empty check runs first, so equals is never called on a null stored token.
        if (CommonUtils.isNullOrEmpty(oldToken) || oldToken.equals(newToken) == false) {
            try {

                // The read above goes through the controller, while this write goes through
                // sdkContext. If the write throws, the method returns before any event is logged.
                getDataRegistry().putUnit(new DataItem(DataKey.STRING_REGISTRATION_ID, newToken, 5, "com.igaworks.v2.core.push.PushController", true));

            } catch (Exception ex) {
                AbxLog.w("getDataRegistry is called before controller.startcontroller", ex, true);
                return;
            }

            // The event is logged only after the new token has been stored.
            EventRecord record = new EventRecord("abx", "set_push", null, 0L, 0L);
            ((SdkController) controller).logEvent(record);
        }
    }

    /**
     * Both ints are widened to Long before storing. If the second write fails, the first value
     * stays stored and only a debug log records the failure.
     */
    public void setPushProperties(int pushDbPriority, int pushDbVisibility) {
        try {
            getDataRegistry().putUnit(new DataItem(DataKey.LONG_PUSH_DB_PRIORITY, Long.valueOf(pushDbPriority), 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
            getDataRegistry().putUnit(new DataItem(DataKey.LONG_PUSH_DB_VISIBILITY, Long.valueOf(pushDbVisibility), 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
        } catch (Exception e) {
            AbxLog.d("ERROR :: can't set push properties", true);
        }
    }

    /**
     * Writes and logs only when the value changes. An unreadable registry makes isPushEnable
     * report false, so a call with true still attempts the write.
     */
    public void setPushEnable(boolean enabled) {
        if (isSdkPaused()) {
            return;
        }
        if (isPushEnable() != enabled) {
            try {
                getDataRegistry().putUnit(new DataItem(DataKey.BOOLEAN_IS_PUSH_ENABLE, Boolean.valueOf(enabled), 5, "com.igaworks.v2.core.push.PushController", true));
            } catch (Exception ex) {
                AbxLog.w("getDataRegistry is called before controller.startcontroller", ex, true);
                return;
            }

            EventRecord record = new EventRecord("abx", "set_push", null, 0L, 0L);
            ((SdkController) controller).logEvent(record);
        }
    }

    /**
     * Returns false when the controller is null, when nothing is stored, or when the registry read
     * throws. Push therefore counts as off until it is explicitly enabled.
     */
    public boolean isPushEnable() {
        if (CommonUtils.isNull(controller))
            return false;

        boolean enableRegistrationId = false;

        if (CommonUtils.notNull(controller)) {
            try {

                enableRegistrationId = ((SdkController) controller).getDataRegistry().getBooleanOrDefault(DataKey.BOOLEAN_IS_PUSH_ENABLE, false);

            } catch (Exception ex) {
                enableRegistrationId = false;
                AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + ex.toString(), true);
            }
        }

        return enableRegistrationId;
    }

    /**
     * Same fallbacks as isPushEnable, but reads the separate OS-level flag. checkPushAvailable
     * needs both flags to be true.
     */
    public boolean isPushEnableOs() {
        if (CommonUtils.isNull(controller))
            return false;

        boolean enableRegistrationId = false;

        if (CommonUtils.notNull(controller)) {
            try {

                enableRegistrationId = ((SdkController) controller).getDataRegistry().getBooleanOrDefault(DataKey.BOOLEAN_IS_PUSH_ENABLE_OS, false);

            } catch (Exception ex) {
                enableRegistrationId = false;
                AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + ex.toString(), true);
            }
        }

        return enableRegistrationId;
    }

    /**
     * Returns an empty array while paused, when getEvents throws JSONException, or on any other
     * exception, for example a store that is not a PushDatabaseHelper.
     */
    public JSONArray getSavedNotificationIds() {
        try {
            if (isSdkPaused()) {
                return new JSONArray();
            }

            PushEventDao pushEventDao = scheduler;
            JSONArray savedIds;
            try {
                savedIds = ((PushDatabaseHelper) pushEventDao.store).getEvents();
            } catch (JSONException e) {
                AbxLog.e(e, true);
                savedIds = new JSONArray();
            }
            return savedIds;
        } catch (Exception e) {
            AbxLog.e(e, true);
            return new JSONArray();
        }
    }

    /**
     * Each saved entry needs an int "eventId" and a long "notification_time". Entries that are
     * missing either, or that are not objects, are skipped silently, so the list can be shorter
     * than the saved array.
     */
    public List<PushEvent> getNotificationEvents() {
        List<PushEvent> savedNotificationIds = new ArrayList<>();

        JSONArray saved = getSavedNotificationIds();
        for (int i = 0; i < saved.length(); i++) {
            try {
                JSONObject event = saved.getJSONObject(i);
                int eventId = event.getInt("eventId");
                long timestamp = event.getLong("notification_time");

                savedNotificationIds.add(new PushEvent(eventId, timestamp));
            } catch (JSONException ignored) {}
        }

        return savedNotificationIds;
    }

    public final DataRegistry getDataRegistry() {
        return sdkContext.dataRegistry;
    }

    // True while the SDK is paused, stopped or blocked by GDPR.
    public boolean isSdkPaused() {
        try {
            DataRegistry dataRegistry = ((SdkController) controller).getDataRegistry();
            // Passes an empty callback, so this check reports the state and runs no side action.
            return ConditionUtils.isSdkDisabled(dataRegistry, () -> { });
        } catch (Exception e) {
            AbxLog.e(e, true);
            // A failed status check reports "not paused", so callers go ahead as if the SDK were
            // running.
            return false;
        }
    }

    /**
     * Checks run in a fixed order: SDK status, app flag, OS flag, then do-not-disturb. The first
     * failing check is logged and ends the method, so only one reason is ever logged per call.
     */
    public boolean checkPushAvailable() {
        if (isSdkPaused()) {
            AbxLog.w("Push service is not available : due to SDK status (pause / stop / gdpr)", true);

            return false;
        }

        if (isPushEnable() == false) {
            AbxLog.w("Push service is not available : push enable = false", true);

            return false;
        }

        if (isPushEnableOs() == false) {
            AbxLog.w("Push service is not available : os push enable = false", true);

            return false;
        }

        if (isDoNotDisturbTime()) {
            AbxLog.w("it's DoNotDisturb time. push won't be shown.", true);
            return false;
        }

        return true;
    }

    /**
     * Picks the server set from the SelvedexServerMode manifest meta-data: 1 selects dev, 2 selects
     * stage, and anything else selects live. A missing value or any lookup error falls back to 0,
     * which means live. A DfnRegion of "ap1" selects the Seoul hosts in every mode, and a
     * SelvedexServerUrl points them all at one server instead. The results
     * are written to static Endpoints fields, so they apply process-wide.
     */
    public void loadServerConfig(Context context) {
        String suffix = "";
        int endPointNum = 0;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data bundle at all, this throws, and the catch keeps the
            // mode at 0.
            endPointNum = ai.metaData.getInt("SelvedexServerMode");
        } catch (Exception ex) {
            AbxLog.e(ex, true);
        }

        // The region is looked up separately, so a failed mode lookup doesn't affect it. A missing
        // key yields null, and "ap1".equals(null) is false, so the non-ap1 hosts are used.
        String region = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            region = ai.metaData.getString("DfnRegion");
        } catch (Exception ex) {
            AbxLog.e(ex, true);
        }

        boolean isSeoul = "ap1".equals(region);

        if (endPointNum == 1) {
            Endpoints.eventBaseUrl = isSeoul ? "https://ap1.event-qa.events-platform.example" : "https://ap2.event-qa.events-platform.example";
            Endpoints.inAppMessageCampaignsUrl = isSeoul ? "https://iam-api-dev.ap1.gf.events-platform.example/api/v6/inappmessage/campaigns/get" : "https://iam-api-dev.gf.tracking-platform.example/api/v6/inappmessage/campaigns/get";
            Endpoints.gdprBaseUrl = isSeoul ? "https://gdpr-qa.events-platform.example" : "https://gdpr-qa.tracking-platform.example";
            Endpoints.webApiBaseUrl = isSeoul ? "https://web-api-dev.ap1.gf.events-platform.example" : "https://web-api-dev.ap2.gf.events-platform.example";
            // The dev branch sets idsUrl here too, but it is recomputed at the end from whichever
            // eventBaseUrl wins.
            Endpoints.idsUrl = Endpoints.eventBaseUrl + Endpoints.idsPath;
            // Only the dev mode uses the dev config path. Stage and live both use the prod path.
            Endpoints.configUrlFormat = "https://static.tracking-platform.example/dev/sdk.config/%s/config.json";

            if (isSeoul) {
                suffix = "_SEOUL";
            }
            // The suffix only changes the log text. Host selection was already done by isSeoul
            // above.
            AbxLog.d("END POINT is changed from ABX_LIVE_SERVER to ABX_DEV_SERVER" + suffix, true);
        } else if (endPointNum == 2) {
            Endpoints.eventBaseUrl = isSeoul ? "https://ap1.event-stage.events-platform.example" : "https://ap2.event-stage.events-platform.example";
            Endpoints.inAppMessageCampaignsUrl = isSeoul ? "https://iam-api.ap1.gf.events-platform.example/api/v6/inappmessage/campaigns/get" : "https://iam-api.gf.tracking-platform.example/api/v6/inappmessage/campaigns/get";
            Endpoints.gdprBaseUrl = isSeoul ? "https://gdpr.events-platform.example" : "https://gdpr.tracking-platform.example";
            Endpoints.webApiBaseUrl = isSeoul ? "https://web-api.ap1.gf.events-platform.example" : "https://web-api.ap2.gf.events-platform.example";
            Endpoints.configUrlFormat = "https://static.tracking-platform.example/prod/sdk.config/%s/config.json";

            if (isSeoul) {
                suffix = "_SEOUL";
            }
            AbxLog.d("END POINT is changed from ABX_LIVE_SERVER to ABX_STAGE_SERVER" + suffix, true);
        } else {
            Endpoints.eventBaseUrl = isSeoul ? "https://ap1.event.events-platform.example" : "https://ap2.event.events-platform.example";
            Endpoints.inAppMessageCampaignsUrl = isSeoul ? "https://iam-api.ap1.gf.events-platform.example/api/v6/inappmessage/campaigns/get" : "https://iam-api.gf.tracking-platform.example/api/v6/inappmessage/campaigns/get";
            Endpoints.gdprBaseUrl = isSeoul ? "https://gdpr.events-platform.example" : "https://gdpr.tracking-platform.example";
            Endpoints.webApiBaseUrl = isSeoul ? "https://web-api.ap1.gf.events-platform.example" : "https://web-api.ap2.gf.events-platform.example";
            Endpoints.configUrlFormat = "https://static.tracking-platform.example/prod/sdk.config/%s/config.json";

            if (isSeoul) {
                AbxLog.d("END POINT is changed from ABX_LIVE_SERVER to ABX_LIVE_SERVER_SEOUL", true);
            }
        }

        // SelvedexServerUrl meta-data, when given, points every base URL at that one server.
        String serverUrl = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            serverUrl = ai.metaData.getString("SelvedexServerUrl");
        } catch (Exception ex) {
            AbxLog.e(ex, true);
        }
        // Applied after the mode and region choice, so it replaces their hosts. For a value S, the
        // campaigns URL becomes S + "/api/v6/inappmessage/campaigns/get".
        if (serverUrl != null) {
            Endpoints.eventBaseUrl = serverUrl;
            Endpoints.gdprBaseUrl = serverUrl;
            Endpoints.webApiBaseUrl = serverUrl;
            Endpoints.inAppMessageCampaignsUrl = serverUrl + "/api/v6/inappmessage/campaigns/get";
            Endpoints.configUrlFormat = serverUrl + "/prod/sdk.config/%s/config.json";
        }

        // The derived URLs are built last, so they follow whichever base URLs won, including the
        // override. For example, a base B gives a bulk format of B + "/api/v6/event/bulk/%s".
        Endpoints.gdprRequestUrl = Endpoints.gdprBaseUrl + "/api/opengdpr_requests";
        Endpoints.bulkEventUrlFormat = Endpoints.eventBaseUrl + "/api/v6/event/bulk/%s";
        Endpoints.deferredDeeplinkUrlFormat = Endpoints.eventBaseUrl + "/api/v6/deferred-deeplink2/%s";
        Endpoints.drWorksUrlFormat = Endpoints.eventBaseUrl + "/api/v6/drworks/%s";
        Endpoints.actionHistoryListUrl = Endpoints.webApiBaseUrl + "/api/v6/ActionHistory/List";
        Endpoints.actionHistoryDeviceUrlFormat = Endpoints.webApiBaseUrl + "/api/v6/actionhistory/%s/device/%s";
        Endpoints.actionHistoryUserUrlFormat = Endpoints.webApiBaseUrl + "/api/v6/actionhistory/%s/user/%s";
        Endpoints.idsUrl = Endpoints.eventBaseUrl + Endpoints.idsPath;
        Endpoints.attributionUrlFormat = Endpoints.eventBaseUrl + "/api/v1/attribution/%s";
    }

    /**
     * Does no parsing itself. It copies the FCM data map into a Bundle and sends it as an explicit
     * broadcast with the RECEIVE action to PushBroadcastReceiver, which does the handling. Unlike
     * the local posting paths, it does not check the SDK status.
     */
    public void onMessageReceived2(Context context, RemoteMessage remoteMessage) {
        appContext = context;

        AbxLog.i("onMessageReceived() from: " + remoteMessage.getFrom() + " priority: " + remoteMessage.getPriority() + " original_priority: " + remoteMessage.getOriginalPriority(), true);
        Intent pushIntent = new Intent(context, PushBroadcastReceiver.class);
        pushIntent.setAction("com.google.android.fcm.intent.RECEIVE");
        pushIntent.putExtras(CommonUtils.convertToBundle(remoteMessage.getData()));
        context.sendBroadcast(pushIntent);
    }

    /**
     * Posts a big-text notification from the caller's texts. Its id comes from the texts, so the
     * same texts count as a duplicate unless ignoreDuplicate.
     */
    public void handleBigTextPush(Context context, BigTextStyle bigTextProperties, boolean ignoreDuplicate) {
        if (isSdkPaused()) {
            return;
        }

        if (bigTextProperties == null) {
            AbxLog.d("bigTextPushProperties are null!", false);
            return;
        }
        RemotePushModel push = new RemotePushModel();
        // The caller's title and text fill both the normal and the big-text fields, so collapsed
        // and expanded views show the same strings.
        push.title = push.bigTextTitle = bigTextProperties.title;
        push.body = push.bigTextBody = bigTextProperties.text;
        postStyledPush(context, push, "bigPushProperties", ignoreDuplicate);
    }

    /**
     * Works like handleBigTextPush. The body stays unset, so the notification id comes from the
     * title and image URL only.
     */
    public void handleBigPicturePush(Context context, BigPictureStyle style, boolean ignoreDuplicate) {
        if (isSdkPaused())
            return;

        if (style == null) {
            AbxLog.d("bigPicturePushProperties are null!", false);
            return;
        }
        RemotePushModel push = new RemotePushModel();
        push.title = style.title;
        push.imageUrl = style.imageUrl;
        postStyledPush(context, push, "bigPictureProperties", ignoreDuplicate);
    }

    private void postStyledPush(Context context, RemotePushModel push, String extra, boolean ignoreDuplicate) {
        // Uses String.hashCode of the concatenation. Unset parts contribute "null", so title "A"
        // with no body or image hashes "Anullnull". Different texts can collide and be treated as
        // duplicates.
        push.notificationId = (push.title + push.body + push.imageUrl).hashCode();
        // Because of short-circuit evaluation, ignoreDuplicate true skips the check entirely, and
        // the id is then not recorded. With false, the check also appends the id to the saved
        // list.
        if (!ignoreDuplicate && checkDuplicateNotification(push.notificationId)) {
            return;
        }
        Bundle extras = new Bundle();
        // The extras key names the style ("bigPushProperties" or "bigPictureProperties"), and its
        // value is the title.
        extras.putString(extra, push.title);
        PushBroadcastReceiver.post(context, this, push, extras);
    }

    public void showColoredNotification(String title, String text, NotificationColor color) {
        try {
            int colorCode;
            // Color.rgb packs an opaque ARGB int, so RED becomes 0xFFFF0000. WHITE is 0xFFFFFFFF,
            // the same int as the -1 default. A null color throws in the switch, and the catch
            // below logs it.
            switch (color) {
                case RED:
                    colorCode = Color.rgb(255, 0, 0);
                    break;
                case GREEN:
                    colorCode = Color.rgb(0, 255, 0);
                    break;
                case BLUE:
                    colorCode = Color.rgb(0, 0, 255);
                    break;
                case YELLOW:
                    colorCode = Color.rgb(255, 255, 0);
                    break;
                case BLACK:
                    colorCode = Color.rgb(0, 0, 0);
                    break;
                case WHITE:
                    colorCode = Color.rgb(255, 255, 255);
                    break;
                default:
                    colorCode = -1;
                    break;
            }
            scheduler.setPushProperties(title, text, colorCode);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * Returns true when fewer than 10 ms have passed since before. For example, before 1000 and
     * now 1005 gives 5, a duplicate. A clock that moved backwards gives a negative difference,
     * which also counts as a duplicate.
     */
    public final boolean isDuplicateCall(long before) {
        long now = System.currentTimeMillis();
        final int THRESHOLD = 10;
        long diff = now - before;
        return (diff < THRESHOLD);
    }

    public void onResume(Activity activity) {
        appContext = activity.getApplicationContext();

        if (isDuplicateCall(lastResumeTime)) {
            AbxLog.w("duplicate call prevented: onResume", true);

            return;
        }

        // The time is recorded only after the call is accepted, so rejected calls don't extend the
        // window.
        lastResumeTime = System.currentTimeMillis();

        InAppMessageManager inAppMessageManager = InAppMessageManager.getInstance();
        // The activity is set before any held message is shown, so the message has an activity to
        // attach to.
        inAppMessageManager.setActivity(activity);
        DfnInAppMessage lastMessage;
        if (CommonUtils.isNull(inAppMessageManager.lastMessage)) {
            lastMessage = null;
        } else {
            lastMessage = inAppMessageManager.lastMessage.get();
        }
        // A message held back earlier is shown now. Its holder is then cleared and dropped so the
        // next resume doesn't show it again.
        if (CommonUtils.notNull(lastMessage)) {
            inAppMessageManager.show(lastMessage, null, true);
            if (CommonUtils.notNull(inAppMessageManager.lastMessage)) {
                inAppMessageManager.lastMessage.clear();
                inAppMessageManager.lastMessage = null;
            }
        }

        ((SdkController) controller).onResume(activity);
    }

    public void onPause(Activity activity) {
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }

        if (isDuplicateCall(lastPauseTime)) {
            AbxLog.w("duplicate call prevented: onPause", true);
            return;
        }

        lastPauseTime = System.currentTimeMillis();

        InAppMessageManager inAppMessageManager = InAppMessageManager.getInstance();
        // Any open in-app message is closed while the activity is still set, and only then is the
        // activity cleared.
        inAppMessageManager.handleClose(InAppMessageAction.ON_PAUSE);
        inAppMessageManager.setActivity(null);

        SdkController sdkController = (SdkController) controller;
        // The foreground flag is cleared right away on the calling thread, before the queued
        // ON_PAUSE command runs.
        sdkController.sdkContext.sessionState.inForeground.set(false);
        sdkController.submit(SdkController.Command.ON_PAUSE, activity);
    }

    /** Holds back in-app messages until resumeInAppMessage. */
    public void pauseInAppMessage() {
        InAppMessageManager.getInstance().paused.set(true);
    }

    public void resumeInAppMessage() {
        // Clears the same flag that pauseInAppMessage sets.
        InAppMessageManager.getInstance().paused.set(false);
    }

    /**
     * Mutates its arguments. When end is before start, the range crosses midnight, so end moves
     * one day forward, and so does a now that falls before start. For example, with a 22:00–06:00
     * range and now at 02:00, both shift a day, and 02:00 lies inside the range. Both bounds are
     * exclusive, so now equal to start returns false.
     */
    public boolean isInDoNotDisturbRange(Date now, Date start, Date end) {
        boolean wraps = end.before(start);
        if (wraps) {
            end.setDate(end.getDate() + 1);
        }

        if (now.before(start)) {
            if (wraps) {
                now.setDate(now.getDate() + 1);
            }
        }

        return now.after(start) && now.before(end);
    }

    /**
     * True only when no last first-open id is stored. A registry error gives false.
     */
    public boolean isFirstOpen() {
        if (CommonUtils.isNull(controller))
            return false;

        boolean isFirstOpen = false;

        try {
            isFirstOpen = ((SdkController) controller).getDataRegistry().getString(DataKey.STRING_LAST_FIRSTOPEN_ID, null) == null;

        } catch (Exception e) {
            isFirstOpen = false;
            AbxLog.w("getDataRegistry is called before controller.startcontroller.", e, true);
        }

        return isFirstOpen;
    }

    /**
     * The stored range is an 8-digit "HHmmHHmm" string, so "22000600" means 22:00 to 06:00. A
     * value that is too short or not numeric throws while parsing, and the method returns false.
     */
    public boolean isDoNotDisturbTime() {
        if (CommonUtils.isNull(controller))
            return false;

        boolean isDoNotDisturbEnable = ((SdkController) controller).getDataRegistry().getBooleanOrDefault(DataKey.BOOLEAN_IS_DO_NOT_DISTURB_ENABLE, false);

        if (!isDoNotDisturbEnable) {
            return false;
        } else {
            String rangeStr = ((SdkController) controller).getDataRegistry().getString(DataKey.STRING_DO_NOT_DISTURB_TIME_RANGE, null);
            if (CommonUtils.isNullOrEmpty(rangeStr)) {
                return false;
            }

            try {
                int startHour = Integer.parseInt(rangeStr.substring(0, 2));
                int startMin = Integer.parseInt(rangeStr.substring(2, 4));
                // start and end keep today's date and the current seconds and milliseconds, since
                // only the hour and minute are set on them.
                Date start = new Date();
                start.setHours(startHour);
                start.setMinutes(startMin);

                int endHour = Integer.parseInt(rangeStr.substring(4, 6));
                int endMin = Integer.parseInt(rangeStr.substring(6, 8));
                Date end = new Date();
                end.setHours(endHour);
                end.setMinutes(endMin);

                return isInDoNotDisturbRange(new Date(), start, end);
            } catch (Exception e) {
                AbxLog.w(e, true);
                return false;
            }
        }
    }

    /**
     * Ids are kept as a JSON array string. Every call appends eventId, even when it is a
     * duplicate. For example, stored "[5,7]" with eventId 7 returns true and stores "[5,7,7]".
     * Entries equal to 0 are skipped, so eventId 0 is never reported as a duplicate.
     */
    public boolean checkDuplicateNotification(int eventId) {
        if (CommonUtils.isNull(controller))
            return false;

        String savedIds = "";
        JSONArray savedIdsArray = new JSONArray();
        try {

            savedIds = ((SdkController) controller).getDataRegistry().getString(DataKey.STRING_ABX_NOTIFICATION_ID, null);

        } catch (Exception ex) {
            savedIds = "";
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + ex.toString(), true);
        }

        // With no saved list, this id starts a new one and counts as new.
        if (CommonUtils.isNullOrEmpty(savedIds)) {
            saveNotificationId(new JSONArray(), eventId);

            return false;
        }

        boolean isDuplicate = false;
        try {
            savedIdsArray = new JSONArray(savedIds);

            for (int i = 0; i < savedIdsArray.length(); i++) {
                int id = savedIdsArray.getInt(i);
                if (id != 0) {
                    if (id == eventId) {
                        AbxLog.w("duplicate notification: " + eventId, true);
                        isDuplicate = true;
                    }
                }
            }
        } catch (JSONException e) {
            AbxLog.w("Invalid json array", e, true);
            // If the stored text is not valid JSON, the method returns false and saves nothing.
            return isDuplicate;
        }

        saveNotificationId(savedIdsArray, eventId);

        return isDuplicate;
    }

    /**
     * Appends to the caller's array in place and then stores the whole array as a string.
     */
    public final void saveNotificationId(JSONArray savedIds, int eventId) {
        savedIds.put(eventId);
        getDataRegistry().putUnit(new DataItem(
                DataKey.STRING_ABX_NOTIFICATION_ID,
                savedIds.toString(),
                5,
                "com.igaworks.v2.core.push.PushController",
                true
        ));
    }

    /**
     * Truncates the input to the key limit, then counts keys already in the current model against
     * the same limit. For example, with a limit of 100, 98 existing keys and 5 new ones, only 2
     * are added. Each put counts toward the limit even when the key already exists in the model.
     * The result is returned without being saved.
     */
    public final SdkEvent makeUserProperties(JSONObject userProperties) {
        SdkEvent ret = new SdkEvent();

        SdkController controller = (SdkController) this.controller;

        PropertySnapshot model = controller.getCurrentUserPropertyModel();

        JSONObject parsedUserProperties = CommonUtils.parseValueWithDataType(CommonUtils.truncate(userProperties, getMaxPropertyKeys()), CommonUtils.FixType.PREFIX);

        Iterator<String> keys = parsedUserProperties.keys();

        int currentPropKeyCount = model.properties.size();

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                if (currentPropKeyCount >= sdkContext.limits.maxPropertyKeys) {
                    AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + sdkContext.limits.maxPropertyKeys, true);
                    break;
                }
                ret.put(key, parsedUserProperties.get(key));

                currentPropKeyCount++;
            } catch (JSONException e) {
                AbxLog.e("updateLocalUserProperties Error: ", e, true);
            }
        }

        return ret;
    }

    /**
     * Static, with no SDK status check. It writes straight into the given registry.
     */
    public static void setInAppMessageToken(String token, DataRegistry dataRegistry) {
        dataRegistry.putUnit(new DataItem(
                DataKey.STRING_IN_APP_MESSAGE_TOKEN,
                token,
                5,
                "com.igaworks.v2.core.SelveDexRm",
                true
        ));
    }

    /**
     * Writes a fresh random id, then latitude, then longitude, as three separate registry writes.
     */
    public void setLocation(double lat, double lng) {
        DataRegistry dataRegistry = getDataRegistry();
        dataRegistry.putUnit(new DataItem(
                DataKey.STRING_LOCATION_LWID,
                UUID.randomUUID().toString(),
                5,
                "com.igaworks.v2.core.SelveDexRm",
                true
        ));
        dataRegistry = getDataRegistry();
        dataRegistry.putUnit(new DataItem(
                DataKey.DOUBLE_LOCATION_LAT,
                Double.valueOf(lat),
                5,
                "com.igaworks.v2.core.SelveDexRm",
                true
        ));
        dataRegistry = getDataRegistry();
        dataRegistry.putUnit(new DataItem(
                DataKey.DOUBLE_LOCATION_LNG,
                Double.valueOf(lng),
                5,
                "com.igaworks.v2.core.SelveDexRm",
                true
        ));
    }

    /**
     * Read from the context on every call, so a changed limit takes effect on the next call.
     */
    public int getMaxPropertyKeys() {
        return sdkContext.limits.maxPropertyKeys;
    }

    /**
     * Same cap as makeUserProperties, but keys get the "abxwalterci_" prefix and the result is
     * dispatched for saving rather than returned.
     */
    public void updateUserProperties(JSONObject userProperties) {
        SettingsProvider settingsProvider = controller;
        SdkEvent ret = new SdkEvent();

        PropertySnapshot model = ((SdkController) controller).getCurrentUserPropertyModel();

        JSONObject parsedUserProperties = CommonUtils.parseValueWithDataType(CommonUtils.truncate(userProperties, getMaxPropertyKeys()), CommonUtils.FixType.PREFIX);

        Iterator<String> keys = parsedUserProperties.keys();

        int currentPropKeyCount = model.properties.size();

        while (keys.hasNext()) {
            String key = keys.next();
            try {
                if (currentPropKeyCount >= sdkContext.limits.maxPropertyKeys) {
                    AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + sdkContext.limits.maxPropertyKeys, true);
                    break;
                }
                // The prefix is added after truncation and counting, so the limit applies to the
                // incoming keys, not the prefixed ones.
                ret.put("abxwalterci_" + key, parsedUserProperties.get(key));

                currentPropKeyCount++;
            } catch (JSONException e) {
                AbxLog.e("updateLocalUserProperties Error: ", e, true);
            }
        }

        ((SdkController) settingsProvider).submit(SdkController.Command.SAVE_USER_PROPERTY, ret);
    }

    public void onPushOpened(JSONObject bundle) {
        // An opened push is logged only while the session is active. Otherwise it is dropped
        // without a log.
        if (sdkContext.sessionState.active.get()) {
            EventRecord record = new EventRecord("abx", "open_push",
                    CommonUtils.getMapFromJSONObject(CommonUtils.parseValueWithDataType(bundle, CommonUtils.FixType.PREFIX)), 0L, 0L);

            ((SdkController) controller).logEvent(record);
        }
    }

    public void scheduleTask(String taskName) {
        SettingsProvider settingsProvider = controller;
        // Scheduling runs only when looking up the task scheduler succeeds. A failed lookup
        // schedules nothing.
        Try.attempt(settingsProvider::getTaskScheduler).ifPresent(taskScheduler -> taskScheduler.schedule(taskName));
    }

    /**
     * Submits the fetch as a controller command. The result arrives through the completion, not a
     * return value.
     */
    public void fetchActionHistory(String idValue, ActionHistoryIdType idType, List<String> idTypeDict,
                                   Completion<Result<List<ActionHistory>>> completion) {
        ((SdkController) controller).submit(SdkController.Command.FETCH_ACTION_HISTORY_FROM_SERVER, idValue, idType, idTypeDict, completion);
    }

    /**
     * Submits the delete as a controller command. The completion receives an Empty result or the
     * error.
     */
    public void deleteActionHistory(String idValue, ActionHistoryIdType idType,
                                    Completion<Result<Empty>> completion) {
        ((SdkController) controller).submit(SdkController.Command.DELETE_ALL_ACTION_HISTORY, idValue, idType, completion);
    }
}
