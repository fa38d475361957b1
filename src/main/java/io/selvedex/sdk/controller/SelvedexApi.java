/*
 * Forms the SDK's active-state API facade and observer. Most calls cast the ApiOptions core to
 * RepositoryImpl and forward to it, and results go back through Completion callbacks or return
 * values. The constructor runs a series of optional setup steps through Messages.select and
 * Try.attempt and then registers push. The static helpers put this instance into the observer
 * lists of the router, the action-history store and the launch state. processLaunch is the launch
 * path: it handles a push intent, then either flushes a pending launch or, before a session
 * starts, logs a push, deeplink or basic open, migrates V1 storage, or logs first_open and starts
 * a deferred deeplink lookup. fetchInAppMessages turns the cached in-app message table into
 * DfnInAppMessage objects.
 */
package io.selvedex.sdk.controller;

import static io.selvedex.sdk.data.DataKey.BOOLEAN_IS_MIGRATED;
import static io.selvedex.sdk.data.DataKey.BOOLEAN_IS_PUSH_ENABLE;
import static io.selvedex.sdk.data.DataKey.BOOLEAN_IS_PUSH_ENABLE_OS;
import static io.selvedex.sdk.data.DataKey.STRING_ADID;
import static io.selvedex.sdk.data.DataKey.STRING_DAILY_FIRST_OPEN_PREV_DATE;
import static io.selvedex.sdk.data.DataKey.STRING_LAST_DEEPLINK_ID;
import static io.selvedex.sdk.data.DataKey.STRING_LAST_FIRSTOPEN_ID;
import static io.selvedex.sdk.data.DataKey.STRING_LAST_OPEN_ID;
import static io.selvedex.sdk.data.DataKey.STRING_REGISTRATION_ID;
import static io.selvedex.sdk.data.DataKey.STRING_USER_SNAPSHOT_ID;
import static io.selvedex.sdk.data.DataKey.STRING_UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;

import callback.ResultCallback;
import dispatch.ApiConsumer;
import dispatch.ArgConsumer;
import dispatch.ContextSupplier;
import dispatch.PlainConsumer;
import io.selvedex.sdk.core.DeeplinkLogger;
import io.selvedex.sdk.core.EventQueueManager;
import io.selvedex.sdk.core.InstallReferrer;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.core.Try;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.AttributionModel;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.SdkEvent;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.domain.model.PropertySnapshot;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.data2.RepositoryImpl;
import io.selvedex.sdk.data2.RepositoryResponseCallback;
import io.selvedex.sdk.eventqueue.EventPackage;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.inappmessage.InAppMessageManager;
import io.selvedex.sdk.lifecycle.ActionHistoryStore;
import io.selvedex.sdk.lifecycle.ActivityRouter;
import io.selvedex.sdk.lifecycle.DeferredDeeplinkTask;
import io.selvedex.sdk.lifecycle.LaunchEnvironment;
import io.selvedex.sdk.lifecycle.LaunchState;
import io.selvedex.sdk.lifecycle.SessionTimerTask;
import io.selvedex.sdk.config2.ApiOptions;
import io.selvedex.sdk.migration.V1Database;
import io.selvedex.sdk.migration.V1Migrator;
import io.selvedex.sdk.task.CompletionTask;
import io.selvedex.sdk.task.PushRegistrar;
import io.selvedex.sdk.network.EventDispatcher;
import io.selvedex.sdk.network.AsyncTask;
import io.selvedex.sdk.ui.inappmessage.InAppMessageCache;
import io.selvedex.sdk.utils.CommonUtils;
import messaging.Messages;
import receiver.PushBroadcastReceiver;
import com.android.installreferrer.api.InstallReferrerClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both SdkApi and IObserver; as an observer it takes EventRecord objects in update and
 * logs them through the repository, the same way updateState does.
 */
public class SelvedexApi implements IObserver, SdkApi {

    /**
     * Shared SDK context, read on each call for the launch state, router, settings provider and
     * data registry; it is also passed as both arguments to every Messages.select call.
     */
    public SdkContext sdkContext;
    /**
     * Declared as ApiOptions, but nearly every delegating method casts it to RepositoryImpl, so it
     * must be a RepositoryImpl instance or those calls throw ClassCastException.
     */
    public ApiOptions core;

    /**
     * Both fields are assigned before any setup step runs, so this instance is complete when it is
     * handed to the ApiConsumer objects below.
     */
    public SelvedexApi(SdkContext sdkContext, ApiOptions core) {
        this.sdkContext = sdkContext;
        this.core = core;
        // Each step calls its consumer only when the selector or Try.attempt yields a value; a
        // step with no value is skipped and the following steps still run in order.
        Messages.select(sdkContext, sdkContext, 5).ifPresent(new ApiConsumer(this, 1));

        Try.attempt(new ContextSupplier(sdkContext, 6)).ifPresent(new ApiConsumer(this, 2));

        Try.attempt(new ContextSupplier(sdkContext, 7)).ifPresent(new ApiConsumer(this, 3));

        Try.attempt(new ContextSupplier(sdkContext, 8)).ifPresent(new ArgConsumer(3, core));

        // Push registration runs last and without any condition, after all optional steps.
        new PushRegistrar(core).register();
    }

    /**
     * Static entry points that forward to the private setup methods of the given instance; each
     * takes the api object explicitly.
     */
    public static void onContextReady(SelvedexApi api, Context context) {
        api.initPushHandler(context);
    }

    public static void onRouterReady(SelvedexApi api, ActivityRouter router) {
        api.registerRouterObserver(router);
    }

    public static void onHistoryStoreReady(SelvedexApi api, ActionHistoryStore store) {
        api.registerHistoryStoreObserver(store);
    }

    public static void onLaunchStateReady(SelvedexApi api, LaunchState state) {
        api.registerLaunchObserver(state);
    }

    /**
     * Only clears the locally stored action history in the repository; nothing on this object
     * changes.
     */
    @Override
    public void suspend() {
        ((RepositoryImpl) core).clearLocalActionHistory();
    }

    /**
     * Does nothing when the install referrer is already known; otherwise it marks the referrer
     * step unfinished and then requests the referrer.
     */
    @Override
    public void fetchInstallReferrer() {
        SdkContext context = sdkContext;
        final InstallReferrer referrer = new InstallReferrer(context.context, context);
        if (referrer.isReferrerMissing()) {
            // The queue gate closes until the referrer step completes.
            referrer.sendReferrerCompleted(false);
            // The settings provider's queues are drained only inside onReferrerReady, after the
            // client is disconnected; if the listener is never invoked, drainQueues is not called
            // from here.
            referrer.fetchReferrer(new InstallReferrer.InstallReferrerListener() {
                @Override
                public void onReferrerReady(HashMap<String, Object> installReferrerData, InstallReferrer receiver) {
                    // The whole referrer map is written to the debug log before the client is
                    // released.
                    AbxLog.d("getInstallReferrer success: "+ installReferrerData.toString(), true);
                    receiver.disconnect();
                    ((SdkController) sdkContext.settingsProvider).drainQueues();
                }
            });
        }
    }

    /**
     * Initialisation is always refused in this state: the method returns an Error that holds the
     * warning text and changes nothing.
     */
    @Override
    public Result<String> initWithContext(Context context, String appKey, String secretKeys) {
        // The Korean message says the initialize command cannot run in the Active state and that
        // the call is ignored; the same text is logged and returned.
        String summary = String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "Active", "initialize");
        AbxLog.w(summary, true);
        return Error.of(summary);
    }

    /**
     * The details string goes to the repository unchanged, and the repository's Result is returned
     * directly to the caller.
     */
    @Override
    public Result<Empty> deleteUserData(String details) {
        AbxLog.d("Delete user data api called!", true);
        return ((RepositoryImpl) core).deleteUserData(details);
    }

    /**
     * Restart is only requested here; the repository's Result reports whether the request was
     * accepted.
     */
    @Override
    public Result<Empty> restartSdk(String details) {
        AbxLog.d("Restart SDK api called!", true);
        return ((RepositoryImpl) core).requestRestart(details);
    }

    /**
     * Clears the repository's in-app message data.
     */
    @Override
    public void release() {
        ((RepositoryImpl) core).clearInAppMessages();
    }

    /**
     * Flushes buffered events in the repository; the completion is invoked by the repository, not
     * by this method.
     */
    @Override
    public void enable(Completion<Result<Empty>> completion) {
        ((RepositoryImpl) core).flushBufferedEvents(completion);
    }

    /**
     * Reports the current user_id user property, not a hardware id; the completion always receives
     * a Success.
     */
    @Override
    public void getDeviceId(Completion<Result<String>> completion) {
        String value;

        RepositoryImpl engine = (RepositoryImpl) core;
        // The property model is read through the repository's sdkComponents, so that object must
        // be an SdkContext whose settingsProvider is an SdkController.
        PropertySnapshot userPropertyModel = ((SdkController) ((SdkContext) engine.sdkComponents).settingsProvider).getCurrentUserPropertyModel();

        // An empty or null property map, or a map without user_id, gives an empty string.
        if (CommonUtils.isNullOrEmpty(userPropertyModel.properties)) {
            AbxLog.d("userProperty is empty or null", false);
            value = "";
        } else if (userPropertyModel.properties.containsKey("user_id")) {
            value = (String) userPropertyModel.properties.get("user_id");
            // A null or empty user_id is passed on unchanged, so the Success can carry null.
            if (CommonUtils.isNullOrEmpty(value)) {
                AbxLog.d("user_id is null or empty", false);
            } else {
                // For a stored value "string:u42" the result is "u42"; exactly seven characters
                // are cut off whatever they contain.
                value = value.substring(7);   // "string:" 을 제외한 나머지
            }
        } else {
            AbxLog.d("userProperty doesn't has user_id", false);
            value = "";
        }
        // The completion runs synchronously on the caller's thread.
        completion.handle(Success.of(value));
    }

    /**
     * Flushes pending events in the repository.
     */
    @Override
    public void reset() {
        ((RepositoryImpl) core).flushPendingEvents();

    }


    /**
     * Returns what updateUserProperties returns for the event; unlike handleEvent, this method
     * never logs a user_property_changed event.
     */
    @Override
    public Boolean checkReady(SdkEvent event) {
        return ((RepositoryImpl) core).updateUserProperties(event);
    }

    /**
     * Two selector-driven steps run first, and the repository's lifecycle sync runs only after
     * both of them.
     */
    @Override
    public void shutdown() {
        Messages.select(
                sdkContext,sdkContext,0).ifPresent(new PlainConsumer(0));

        Messages.select(
                sdkContext,sdkContext,1).ifPresent(new ApiConsumer(this, 0));

        ((RepositoryImpl) core).syncAppLifecycle();

    }

    /**
     * Fetches in-app messages through the repository, which invokes the completion.
     */
    @Override
    public void resume(Completion<Result<Empty>> completion) {
        ((RepositoryImpl) core).fetchInAppMessage(completion);
    }

    /**
     * Page, size and tags are passed to the repository unchanged.
     */
    @Override
    public void fetchActionHistory(final int page, final int size, final List<String> tags, final Completion<Result<List<ActionHistory>>> onComplete) {
        ((RepositoryImpl) core).fetchActionHistory(page, size, tags, onComplete);
    }

    /**
     * Refreshes user data in the repository.
     */
    @Override
    public void flush() {
        ((RepositoryImpl) core).refreshUserData();
    }

    /**
     * Two independent selector steps; only the first one receives the activity.
     */
    @Override
    public void onActivityStarted(final Activity activity) {
        Messages.select(sdkContext,sdkContext,3).ifPresent(new ArgConsumer(2, activity));
        Messages.select(sdkContext,sdkContext,4).ifPresent(new PlainConsumer(1));
    }

    /**
     * Routes the stopped activity to the router. Any exception is logged and never reaches the
     * caller.
     */
    @Override
    public void onActivityStopped(Activity activity) {

        try {
            SdkContext context = sdkContext;
            LaunchState launchState = context.launchState;
            ActivityRouter router = context.router;
            // A deeplink launch before the session has started is left to the launch state
            boolean skip = ConditionUtils.isDeeplinkActivity(activity, launchState.registry) && (!launchState.session.started.get());
            if (skip)
                return;
            // Reached only when the activity is not a deeplink activity or the session has already
            // started.
            router.routeActivity(activity);

        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * Starts the repeating one-minute timer once; timer and task are held through weak references.
     */
    public static void startTimer(ActionHistoryStore holder) {
        // A new timer is created only when none is held or its weak reference has been cleared;
        // otherwise the call does nothing.
        if (holder.timerRef == null || holder.timerRef.get() == null) {
            holder.timerRef = new WeakReference<>(new Timer());
            holder.timer = holder.timerRef.get();
            //noinspection ConstantConditions
            synchronized (holder.timer) {
                holder.timerTaskRef = new WeakReference<>(new SessionTimerTask(holder));
                holder.timerTask = holder.timerTaskRef.get();
                Timer timer = holder.timer;
                if (timer != null) {
                    try {
                        // Delay and period are both 60 * 1000 = 60000 ms, so the first run comes
                        // one minute after scheduling and then every minute.
                        timer.schedule(holder.timerTask, 60 * 1000, 60 * 1000);
                    } catch (Exception e) {
                        AbxLog.w(e, true);
                        // Timer.schedule throws IllegalStateException on a cancelled Timer or an
                        // already scheduled task; the warning is logged and the holder's timer is
                        // cancelled.
                        holder.cancelTimer();
                    }
                }
            }
        }
    }


    /**
     * Clears the action history in the repository, which invokes the completion.
     */
    @Override
    public void clearCache(Completion<Result<Empty>> completion) {
        ((RepositoryImpl) core).clearActionHistory(completion);
    }

    /**
     * Performs a login for userId in the repository; the Response comes back through the
     * completion.
     */
    @Override
    public void requestResponse(String userId, Completion<Result<Response>> completion) {
        ((RepositoryImpl) core).login(userId,completion);
    }

    /**
     * Performs a logout in the repository; the Response comes back through the completion.
     */
    @Override
    public void fetchResponse(Completion<Result<Response>> completion) {
        ((RepositoryImpl) core).logout(completion);
    }

    /**
     * Decides which open event a launching activity produces. Push handling comes first. Then
     * exactly one branch runs: a pending launch is flushed, or, if no session has started, an open
     * or first open is logged. When a session is already running and nothing is pending, only push
     * handling happens.
     */
    public static void processLaunch(Activity activity, LaunchState launchState) {

        // Whether the launch counts as a push launch is decided entirely by launchState.
        boolean isFromPush = launchState.isFromPush(activity);
        boolean pushNeedLog = false;
        Map<String, Object> pushProperty = new HashMap<>();

        if (isFromPush) {
            Intent intentFromPush = activity.getIntent();
            // map stays empty when the intent, its extras or the payload are missing or fail to
            // parse, and it is still passed to handlePushOpen.
            Map<String, Object> map = new HashMap<>();
            if (intentFromPush == null)
                AbxLog.i("intent is null", true);
            else if (intentFromPush.getExtras() == null)
                AbxLog.i("intent extras is null", true);
            else {
                String pushPayload = intentFromPush.getExtras().getString("abx:gf:fcm");
                if (!CommonUtils.isNullOrEmpty(pushPayload)) {
                    try {
                        JSONObject jsonObjectFCM = new JSONObject(pushPayload);
                        // Missing keys become empty strings and a missing revision becomes -1, so
                        // a successful parse always yields all four keys.
                        String cmpId = jsonObjectFCM.has("abx:gf:campaign_id") ? jsonObjectFCM.getString("abx:gf:campaign_id") : "";
                        String cycleTime = jsonObjectFCM.has("abx:gf:cycle_time") ? jsonObjectFCM.getString("abx:gf:cycle_time") : "";
                        String stepId = jsonObjectFCM.has("abx:gf:step_id") ? jsonObjectFCM.getString("abx:gf:step_id") : "";
                        int revision = jsonObjectFCM.has("abx:gf:campaign_revision_no") ? jsonObjectFCM.getInt("abx:gf:campaign_revision_no") : -1;

                        // Only these four campaign fields are kept; any other key in the push
                        // payload is dropped.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("abx:gf:campaign_id", cmpId)
                                .put("abx:gf:step_id", stepId)
                                .put("abx:gf:campaign_revision_no", revision)
                                .put("abx:gf:cycle_time", cycleTime);

                        map = CommonUtils.getMapFromJSONObject(jsonObject);
                    } catch (JSONException e) {
                        AbxLog.e(e, true);
                    }

                } else
                    AbxLog.i("PUSH_REMOTE_DATA is null or empty", true);
            }

            // The activity's own intent is retargeted to PushBroadcastReceiver. Its action is read
            // before setClass and written back afterwards, so the broadcast copy keeps the same
            // action.
            Intent intent = activity.getIntent();

            String a_action = intent.getAction();
            intent.setClass(activity.getApplicationContext(), PushBroadcastReceiver.class);
            intent.setAction(a_action);
            // A copy of the retargeted intent is broadcast, so it is addressed explicitly to the
            // receiver class.
            activity.sendBroadcast(new Intent(intent));
            AbxLog.i("broadcast to AbxPushReceiver", true);

            // handlePushOpen decides whether a push_open should be logged; its result is used only
            // in the no-session branch below.
            pushNeedLog = launchState.handlePushOpen(activity, map);
            pushProperty = map;

            //로직 수행 후 절대필요 없는 데이터는 제거 한다.  -- Start --
            Intent intent2 = activity.getIntent();
            // Because the payload extras are removed, a later call with the same intent finds no
            // abx:gf:fcm payload to parse.
            intent2.removeExtra("abx:gf:fcm");
            intent2.removeExtra("bigPushProperties");
            intent2.removeExtra("bigPictureProperties");
            activity.setIntent(intent2);
            //로직 수행 후 절대필요 없는 데이터는 제거 한다. -- End --
        }

        // A pending launch takes precedence: it is flushed, and this method logs no open event in
        // that branch.
        if (launchState.pendingLaunch != null) {
            launchState.flushPendingLaunch();
            if (isFromPush) {
                Intent intent = activity.getIntent();
                intent.removeExtra("abx:gf:fcm");
                intent.removeExtra("bigPushProperties");
                intent.removeExtra("bigPictureProperties");
                activity.setIntent(intent);
            }
        } else if (!launchState.session.started.get()) {
            // end_session is logged only when a previous session id exists and differs from the
            // current one; with an end time of 1200000 and a start time of 1000000 the duration
            // argument is 200000.
            if (!CommonUtils.isNullOrEmpty(launchState.prevSessionId) && !launchState.prevSessionId.equals(launchState.sessionId)) {
                EventRecord endSessionEr = new EventRecord("abx", "end_session", null, 0L, launchState.sessionEndTime - launchState.sessionStartTime);
                launchState.logEvent(endSessionEr);
            }

            // Not the first launch: log a push, deeplink or basic open
            if (launchState.environment.registry.getString(STRING_LAST_FIRSTOPEN_ID, (String) null) != null) {

                // A launch that is not a deeplink logs push_open with the campaign map when
                // handlePushOpen asked for it, and basic_open otherwise.
                if (!ConditionUtils.isDeeplinkActivity(activity, launchState.registry)) {
                    if (pushNeedLog) {
                        launchState.logOpenEvent("push_open", pushProperty);
                    } else {
                        launchState.logOpenEvent("basic_open", null);
                    }
                    return;
                }

                // The uri is read here with true and again below with false; the second reading is
                // the one passed to DeeplinkLogger.
                Uri uri = ConditionUtils.getDeeplinkUri(activity, true);
                if (uri == null) {
                    AbxLog.d("deeplink uri is null", true);
                    launchState.logOpenEvent("basic_open", null);
                    return;
                }

                String url = uri.toString();
                // The query parameters of the deeplink URL become the event data and the input to
                // the duplicate check.
                Map<String, Object> data = ConditionUtils.getQueryParameters(url);
                // When the repository reports these parameters as a duplicate, basic_open is
                // logged instead of deeplink_open.
                if (launchState.deeplinkRepository.isDuplicate(data)) {
                    launchState.logOpenEvent("basic_open", null);
                    return;
                }

                launchState.logOpenEvent("deeplink_open", data);

                // The deeplink is recorded only after deeplink_open has been logged.
                uri = ConditionUtils.getDeeplinkUri(activity, false);
                DeeplinkLogger.Holder.INSTANCE.record(uri.toString());
                String appKey = launchState.registry.getString(DataKey.STRING_APPKEY, (String) null);

                // completeOpen runs with the stored app key on the deeplink_open path here and
                // again at the end of the first-open path.
                ConditionUtils.completeOpen(activity, appKey);
                return;
            }


            // Reached only when no last first-open id is stored; V1 storage, if present, is
            // migrated before any first_open is considered.
            V1Migrator migrator = launchState.migrator;
            // workDone records that a V1 database existed, whether or not migration succeeded, and
            // it turns this launch into a basic_open.
            boolean workDone = false;

            if (((V1Database) migrator.v1Database).exists()) {
                workDone = true;
                // Key-value migration is guarded by BOOLEAN_IS_MIGRATED, which is written only at
                // the end, so an interrupted run repeats it on the next launch.
                boolean isMigrated = migrator.registry.getBooleanOrDefault(BOOLEAN_IS_MIGRATED, false);
                if (!isMigrated) {
                    AbxLog.d("Migration V1 to V2 is available. Start migrating!", true);
                    String adId = ((V1Database) migrator.v1Database).getValue("abx_generated_device_id");
                    String uuid = ((V1Database) migrator.v1Database).getValue("uuid");
                    String lastFirstOpenId = ((V1Database) migrator.v1Database).getValue("last_firstopen_id");
                    String lastDeeplinkId = ((V1Database) migrator.v1Database).getValue("last_deeplink_id");
                    String lastOpenId = ((V1Database) migrator.v1Database).getValue("last_open_id");
                    String dailyFirstOpenPrevDate = ((V1Database) migrator.v1Database).getValue("daily_first_open_prev_date");
                    String registrationId = ((V1Database) migrator.v1Database).getValue("registration_id");
                    // Boolean.parseBoolean gives true only for "true" in any letter case, so a
                    // missing or null V1 value migrates as false.
                    boolean isPushEnable = Boolean.parseBoolean(((V1Database) migrator.v1Database).getValue("push_enable"));
                    boolean isPushEnableOS = Boolean.parseBoolean(((V1Database) migrator.v1Database).getValue("push_enable_os"));
                    String userProperty = ((V1Database) migrator.v1Database).getValue("abx:userProfile");

                    migrator.registry.getString(STRING_UUID, null);
                    String lastFirstOpenIdPrev = migrator.registry.getString(STRING_LAST_FIRSTOPEN_ID, null);
                    String lastDeeplinkIdPrev = migrator.registry.getString(STRING_LAST_DEEPLINK_ID, null);
                    String lastOpenIdPrev = migrator.registry.getString(STRING_LAST_OPEN_ID, null);
                    String dailyFirstOpenDatePrev = migrator.registry.getString(STRING_DAILY_FIRST_OPEN_PREV_DATE, null);
                    String registrationIdPrev = migrator.registry.getString(STRING_REGISTRATION_ID, null);
                    Boolean isPushEnablePrev = migrator.registry.getBooleanOrNull(BOOLEAN_IS_PUSH_ENABLE);
                    Boolean isPushEnableOSPrev = migrator.registry.getBooleanOrNull(BOOLEAN_IS_PUSH_ENABLE_OS);

                    DataItem dataItem;
                    // adId is written only when it is non-empty, and uuid is always written over
                    // any V2 value; every key below is written only when V2 has no value yet.
                    if (!CommonUtils.isNullOrEmpty(adId)) {
                            dataItem = new DataItem(STRING_ADID, adId, 5, V1Migrator.class.getName(), true);
                            migrator.registry.putUnit(dataItem);
                            AbxLog.d("Migrated adId = " + adId, true);
                    }
                    dataItem = new DataItem(STRING_UUID, uuid, 5, V1Migrator.class.getName(), true);
                    migrator.registry.putUnit(dataItem);
                    AbxLog.d("Migrated uuid = " + uuid, true);

                    //Migrates only if it is not there.
                    if (lastFirstOpenIdPrev == null) {
                        dataItem = new DataItem(STRING_LAST_FIRSTOPEN_ID, lastFirstOpenId, 5, V1Migrator.class.getName(), true);
                        migrator.registry.putUnit(dataItem);
                        AbxLog.d("Migrated last_firstopen_id = " + lastFirstOpenId, true);
                    }

                    if (lastDeeplinkIdPrev == null) {
                        dataItem = new DataItem(STRING_LAST_DEEPLINK_ID, lastDeeplinkId, 5, V1Migrator.class.getName(), true);
                        migrator.registry.putUnit(dataItem);
                        AbxLog.d("Migrated last_deeplink_id = " + lastDeeplinkId, true);
                    }

                    if (lastOpenIdPrev == null) {
                        dataItem = new DataItem(STRING_LAST_OPEN_ID, lastOpenId, 5, V1Migrator.class.getName(), true);
                        migrator.registry.putUnit(dataItem);
                        AbxLog.d("Migrated last_open_id = " + lastOpenId, true);
                    }

                    if (dailyFirstOpenDatePrev == null) {
                        dataItem = new DataItem(STRING_DAILY_FIRST_OPEN_PREV_DATE, dailyFirstOpenPrevDate, 5, V1Migrator.class.getName(), true);
                        migrator.registry.putUnit(dataItem);
                        AbxLog.d("Migrated daily_first_open_prev_date = " + dailyFirstOpenPrevDate, true);
                    }

                    if (registrationIdPrev == null) {
                        dataItem = new DataItem(STRING_REGISTRATION_ID, registrationId, 5, V1Migrator.class.getName(), true);
                        migrator.registry.putUnit(dataItem);
                        AbxLog.d("Migrated registration_id = " + registrationId, true);
                    }

                    if (isPushEnablePrev == null) {
                        dataItem = new DataItem(BOOLEAN_IS_PUSH_ENABLE, isPushEnable, 5, V1Migrator.class.getName(), true);
                        migrator.registry.putUnit(dataItem);
                        AbxLog.d("Migrated is_push_enable = " + isPushEnable, true);
                    }

                    if (isPushEnableOSPrev == null) {
                        dataItem = new DataItem(BOOLEAN_IS_PUSH_ENABLE_OS, isPushEnableOS, 5, V1Migrator.class.getName(), true);
                        migrator.registry.putUnit(dataItem);
                        AbxLog.d("Migrated is_push_enable_os = " + isPushEnableOS, true);
                    }

                    // V1 user properties are imported whole when V2 has none. Otherwise they are
                    // merged only when both stores hold the same user_id after the "string:"
                    // prefix is stripped from the V2 value, for example V2 "string:u42" and V1
                    // "u42".
                    if (userProperty != null && !userProperty.equals("")) {
                        try {
                            PropertySnapshot userPropertyModelPrev = migrator.userPropertyManager.getSnapshot();
                            JSONObject userPropertyJson = new JSONObject(userProperty);
                            // The V1 user_snapshot_id is copied only in this whole-import case.
                            if (userPropertyModelPrev.properties.isEmpty()) {
                                migrator.migrateUserProperties(userPropertyJson);

                                String userSnapshotId = ((V1Database) migrator.v1Database).getValue("user_snapshot_id");
                                dataItem = new DataItem(STRING_USER_SNAPSHOT_ID, userSnapshotId, 5, V1Migrator.class.getName(), true);
                                migrator.registry.putUnit(dataItem);
                            } else {
                                String v2UserId = null;
                                if(userPropertyModelPrev.properties.containsKey("user_id")) {
                                    v2UserId = (String) userPropertyModelPrev.properties.get("user_id");
                                }
                                if(v2UserId != null) v2UserId = v2UserId.replace("string:","");

                                String v1UserId = null;
                                if(userPropertyJson.has("user_id")) {
                                    v1UserId = userPropertyJson.getString("user_id");
                                }
                                // A missing or different user id on either side leaves the V2
                                // properties untouched.
                                if(v2UserId != null && v2UserId.equals(v1UserId))
                                    migrator.mergeUserProperties(userPropertyJson);
                            }
                        } catch (JSONException e) {
                            AbxLog.e(e, true);
                        }
                        // The resulting properties are logged as JSON with an indent of 4.
                        PropertySnapshot userPropertyAfterMigration = migrator.userPropertyManager.getSnapshot();
                        try {
                            AbxLog.d("UserProperties after migration = " + userPropertyAfterMigration.getJson().toString(4), true);
                        } catch (JSONException e) {
                            AbxLog.e(e, true);
                        }
                    }

                    // Written even after a failed user-property parse, because that exception is
                    // caught above, so the flag marks the key-value step as done.
                    DataItem dataItem1 = new DataItem(BOOLEAN_IS_MIGRATED, true, 5, V1Migrator.class.getName(), true);
                    migrator.registry.putUnit(dataItem1);
                }

                // Event merging is not guarded by the migrated flag; it runs on every launch while
                // the V1 database still exists, for example after an earlier merge failed.
                AbxLog.d("V1 event migration is available. Start migrating!", true);
                V1Database eventDatabase = (V1Database) migrator.v1Database;
                ConcurrentLinkedQueue<EventModel> v1Events = new ConcurrentLinkedQueue<>();
                SQLiteDatabase database = eventDatabase.database;
                EventPackage packageV1;
                // Without an open SQLite handle the V1 package is empty, but the merge below still
                // rewrites the V2 queue.
                if (database == null) {
                    packageV1 = new EventPackage(v1Events);
                } else {
                    Cursor cursor = null;
                    try {
                        // Rows are read in ascending id order so V1 events keep their stored
                        // sequence; rows with empty data are skipped.
                        cursor = database.query("events", new String[]{"id", "data"},
                                null, null, null, null, "id ASC", null);
                        while (cursor.moveToNext()) {
                            String data = cursor.getString(1);
                            if (CommonUtils.isNullOrEmpty(data)) {
                                continue;
                            }
                            // Each row's JSON is first converted by the V1 database into the form
                            // EventModel.fromJson reads.
                            v1Events.offer(EventModel.fromJson(eventDatabase.convertEvent(new JSONObject(data))));
                        }
                    } catch (JSONException e) {
                        // Any error ends the loop, but events read before it stay in v1Events and
                        // are still merged.
                        AbxLog.e(e, true);
                    } catch (SQLiteException e) {
                        AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
                    } catch (StackOverflowError e) {
                        AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
                    } catch (RuntimeException e) {
                        AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
                    } finally {
                        // The cursor is closed on every path, including after a
                        // StackOverflowError.
                        CommonUtils.close(cursor);
                    }
                    packageV1 = new EventPackage(v1Events);
                }
                EventQueueManager eventQueueManager = migrator.eventQueueManager;

                boolean merged = false;
                try {
                    LinkedList<EventPackage> eventPackages = new LinkedList<>();
                    // All unsent V2 packages are flattened into one package first.
                    EventPackage packageEnrich = new EventPackage(eventQueueManager.flattenPackages(eventQueueManager.loadUnsentPackages()));

                    // The V1 package is queued before the V2 package, so V1 events come first in
                    // the merged queue.
                    eventPackages.offer(packageV1);
                    eventPackages.offer(packageEnrich);

                    Queue<EventModel> mergedQueue = eventQueueManager.flattenPackages(eventPackages);

                    EventPackage allInOne = new EventPackage(mergedQueue);
                    // The merged queue is saved as a single unsent package. If any step here
                    // throws, merged stays false and the V1 tables are kept for another attempt.
                    eventQueueManager.saveUnsentPackage(allInOne);
                    AbxLog.d("Merging v1 events and v2 events is finished. EventQueue Size : " + allInOne.toString(), true);
                    merged = true;
                } catch (Exception e) {
                    AbxLog.e(e, true);
                }

                V1Database v1Database = (V1Database) migrator.v1Database;
                if (merged && v1Database.database != null) {
                    // Both V1 tables are dropped after a finished merge, so exists() reports false
                    // on later launches and this block is skipped.
                    v1Database.database.execSQL("DROP TABLE IF EXISTS string_store");
                    v1Database.database.execSQL("DROP TABLE IF EXISTS events");
                    // exists() is checked again after the drops only to log the outcome.
                    if (!v1Database.exists()) {
                        AbxLog.d("V1 Database is deleted!", true);
                    } else {
                        AbxLog.e("V1 Database is not deleted!", true);
                    }
                }
            }

            // A migrated V1 install is not a first open
            if (workDone) {
                // A migrated install neither logs first_open nor starts a deferred deeplink
                // lookup.
                launchState.logOpenEvent("basic_open", null);
                return;
            }

            // First-open path: no last first-open id is stored and no V1 database exists.
            LaunchEnvironment environment = launchState.environment;
            Context context = environment.context;
            SdkContext sdkContext = environment.sdkContext;
            // A null context ends the launch with IllegalArgumentException before first_open is
            // logged.
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            InstallReferrerClient.newBuilder(context);
            HashMap<String, Object> firstOpenProperty = new HashMap<>();
            DataRegistry registry = sdkContext.dataRegistry;
            // Install-funnel values that are not stored default to -1 for the two long timestamps,
            // 0 for the two ints and null for the two strings, and are sent under abx: keys.
            long marketInstallBtnClicked = registry.getLong(DataKey.LONG_MARKET_INSTALL_BTN_CLICKED, -1L);
            long appInstallStart = registry.getLong(DataKey.LONG_APP_INSTALL_START, -1L);
            int appInstallCompleted = registry.getInt(DataKey.INT_APP_INSTALL_COMPLETED, 0);
            String referrer = registry.getString(DataKey.STRING_REFERRER, (String) null);
            int appFirstOpen = registry.getInt(DataKey.INT_APP_FIRST_OPEN, 0);
            String clickAdkey = registry.getString(DataKey.STRING_CLICK_ADKEY, (String) null);
            firstOpenProperty.put("abx:market_install_btn_clicked", marketInstallBtnClicked);
            firstOpenProperty.put("abx:app_install_start", appInstallStart);
            firstOpenProperty.put("abx:app_install_completed", appInstallCompleted);
            firstOpenProperty.put("abx:referrer", referrer);
            firstOpenProperty.put("abx:app_first_open", appFirstOpen);
            firstOpenProperty.put("abx:click_adkey", clickAdkey);
            AbxLog.d("FirstOpen start", true);
            // logOpenEvent returns the logged record; when it is null, the deferred deeplink
            // lookup below is skipped.
            EventRecord firstOpenEvent = launchState.logOpenEvent("first_open", firstOpenProperty);
            AbxLog.d("FirstOpen finished successfully", true);

            LaunchEnvironment deeplinkEnvironment = launchState.environment;
            String adId = deeplinkEnvironment.registry.getString(STRING_ADID, (String) null);
            AbxLog.d("getDeferredDeeplink start ::: ", true);
            // The deferred deeplink lookup needs both a stored advertising id and the first_open
            // record, and it runs on its own thread so processLaunch does not wait for it.
            if (adId == null) {
                AbxLog.w("AdvertisingId null, so cannot get DeferredDeeplink data", true);
            } else if (firstOpenEvent != null) {
                new Thread(new DeferredDeeplinkTask(deeplinkEnvironment, firstOpenEvent)).start();
            } else {
                AbxLog.w("logEventParameter null, so cannot get DeferredDeeplink data", true);
            }

            // completeOpen receives the stored app key, which is null if none is stored.
            String appKey = launchState.registry.getString(DataKey.STRING_APPKEY, (String) null);
            ConditionUtils.completeOpen(activity, appKey);
        }
    }



    /**
     * A CompletionTask starts only when ConditionUtils.isEnabled reports true for the context;
     * startPushReceiver does the same with a given ApiOptions.
     */
    private void initPushHandler(final Context context) {
        if (ConditionUtils.isEnabled(context)) {
            new CompletionTask(core).execute();
        }
    }

    /**
     * Same rule as onActivityStopped, applied to an intent: a deeplink intent before the session
     * starts is not routed, and every exception is logged.
     */
    @Override
    public void handleIntent(Intent intent) {
        try {
            SdkContext context = sdkContext;
            LaunchState launchState = context.launchState;
            ActivityRouter router = context.router;
            boolean skip = ConditionUtils.isDeeplinkIntent(intent, launchState.registry) && (!launchState.session.started.get());
            if (skip)
                return;
            router.routeIntent(intent);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }


    /**
     * Adds this instance to the store's listener collection; no duplicate check is made here.
     */
    private void registerHistoryStoreObserver(ActionHistoryStore store) {
        store.listeners.add(this);
    }

    /**
     * Adds this instance to the router's observers; calling it again is not guarded against here.
     */
    private void registerRouterObserver(ActivityRouter router) {
        router.observers.add(this);
    }


    /**
     * Adds this instance to the launch state's observers.
     */
    private void registerLaunchObserver(LaunchState state) {
        state.observers.add(this);
    }

    /**
     * Reads every row of the cached InAppMessage table synchronously and hands either the full
     * list or one Error to the completion.
     */
    @Override
    public void fetchInAppMessages(Completion<Result<List<DfnInAppMessage>>> completion) {
        Result<List<DfnInAppMessage>> result;

        InAppMessageCache inAppMessageCache = ((RepositoryImpl) core).inAppMessageDao;
        // A missing cache is reported as an Error instead of throwing.
        if(inAppMessageCache == null) {
            result = Error.of("InAppMessageDAO is null!");
        } else {
            List<DfnInAppMessage> dfnIamList = new ArrayList<>();

            Cursor cursor = null;
            try {
                // No selection, grouping or ordering is given, so all rows come back in no
                // specified order.
                cursor = inAppMessageCache.dbHelper.getReadableDatabase().query(
                    "InAppMessage",

                    new String[] {
                            "CampaignId",
                            "PortraitAvailable",
                            "LandscapeAvailable",
                            "TimezoneOffset",
                            "TimezoneType",
                            "Type",
                            "Layout",
                            "html",
                            "BgStyleBgColor",
                            "BgStyleOverlayColor",
                            "ContentsText",
                            "ContentsButtons",
                            "DefaultCloseButtonColor",
                            "DefaultCloseButtonBgColor",
                            "StickyBannerOption",
                            "ScrollableImageOption",
                            "StartDateTime",
                            "EndDateTime",
                            "ExternalAttr",
                            "ExtConfig"
                    },

                    null, // selection
                    null, // selectionArgs
                    null,
                    null,
                    null
                );

                while(cursor.moveToNext()) {
                    // Image info is looked up for each campaign separately for the portrait and
                    // landscape orientations.
                    String campaignId = cursor.getString(cursor.getColumnIndex("CampaignId"));
                    HashMap<String, Object> portraitInfo = inAppMessageCache.getImageInfo(campaignId, "portrait");
                    HashMap<String, Object> landscapeInfo = inAppMessageCache.getImageInfo(campaignId, "landscape");
                    // The click action of the portrait image is used as the message's deeplink, or
                    // the landscape one's when there is no portrait image info.
                    String deeplinkUrl = portraitInfo != null ? (String) portraitInfo.get("clickAction")
                            : landscapeInfo != null ? (String) landscapeInfo.get("clickAction") : null;

                    // The image fields for an orientation are null when getImageInfo returned null
                    // for it; triggers are loaded for each campaign.
                    DfnInAppMessage dfnIam = new DfnInAppMessage(
                            campaignId,
                            cursor.getString(cursor.getColumnIndex("Type")),
                            cursor.getString(cursor.getColumnIndex("Layout")),
                            portraitInfo == null ? null : (Bitmap)portraitInfo.get("imageBitmap"),
                            portraitInfo == null ? null : (String)portraitInfo.get("imageURL"),
                            portraitInfo == null ? null : (Boolean)portraitInfo.get("isDownLoaded"),
                            landscapeInfo == null ? null : (Bitmap)landscapeInfo.get("imageBitmap"),
                            landscapeInfo == null ? null : (String)landscapeInfo.get("imageURL"),
                            landscapeInfo == null ? null : (Boolean)landscapeInfo.get("isDownLoaded"),
                            deeplinkUrl,

                            cursor.getString(cursor.getColumnIndex("BgStyleBgColor")),
                            cursor.getString(cursor.getColumnIndex("BgStyleOverlayColor")),
                            cursor.getString(cursor.getColumnIndex("ContentsText")),
                            cursor.getString(cursor.getColumnIndex("ContentsButtons")),
                            cursor.getString(cursor.getColumnIndex("DefaultCloseButtonColor")),
                            cursor.getString(cursor.getColumnIndex("DefaultCloseButtonBgColor")),
                            cursor.getString(cursor.getColumnIndex("StickyBannerOption")),
                            cursor.getString(cursor.getColumnIndex("ScrollableImageOption")),
                            cursor.getLong(cursor.getColumnIndex("StartDateTime")),
                            cursor.getLong(cursor.getColumnIndex("EndDateTime")),
                            CommonUtils.convertNullStringToNull(cursor.getString(cursor.getColumnIndex("ExternalAttr"))),
                            CommonUtils.convertNullStringToNull(cursor.getString(cursor.getColumnIndex("ExtConfig"))),
                            inAppMessageCache.getTriggers(campaignId)
                    );
                    dfnIamList.add(dfnIam);
                }
                result = Success.of(dfnIamList);
            } catch(Exception e) {
                // Any exception while reading replaces the partial list with an Error; the cursor
                // is closed either way.
                result = Error.of(e);
            } finally {
                CommonUtils.close(cursor);
            }
        }

        // The completion is invoked once, on the caller's thread, with either the list or the
        // error.
        completion.handle(result);
    }

    /**
     * Logs user_property_changed only when the repository reports that the event changed user
     * properties.
     */
    @Override
    public void handleEvent(SdkEvent event) {
        if(((RepositoryImpl) core).updateUserProperties(event)) {
            EventRecord eventRecord = new EventRecord("abx", "user_property_changed", null,
                    0L, 0L);
            ((RepositoryImpl) core).logEvent(eventRecord);
        }
    }

    /**
     * The item is handed to the selector step only when that step yields a value.
     */
    @Override
    public void setListener(DataItem item) {
        Messages.select(sdkContext,sdkContext,2).ifPresent(new ArgConsumer(1, item));
    }

    /**
     * Stores the item directly in the given registry.
     */
    public static void savePreference(DataItem item, DataRegistry preference) {
        preference.putUnit(item);
    }


    /**
     * Static form of initPushHandler that takes the ApiOptions explicitly instead of using an
     * instance's core.
     */
    public static void startPushReceiver(ApiOptions sdk,Context context) {
        if (ConditionUtils.isEnabled(context)) {
            new CompletionTask(sdk).execute();
        }
    }


    /**
     * Logs the given record through the repository.
     */
    @Override
    public void updateState(EventRecord pev) {
        ((RepositoryImpl) core).logEvent(pev);
    }

    /**
     * userId is passed to the repository's removeUserProperty.
     */
    @Override
    public void setUserId(String userId) {
        ((RepositoryImpl) core).removeUserProperty(userId);
    }

    /**
     * Builds an AttributionModel from action and preference, turns it into a request through the
     * context's API and runs it asynchronously; RepositoryResponseCallback connects the result to
     * completion.
     */
    @Override
    public void startSession(String action, ResultCallback completion,
                             DataRegistry preference) {

        RepositoryImpl engine = (RepositoryImpl) core;
        AsyncTask asyncTask = new AsyncTask<>(
                new RepositoryResponseCallback(engine, completion),
                null
        );
        AttributionModel model = new AttributionModel(action, preference);
        EventDispatcher request = ((SdkContext) engine.sdkComponents).getApi().toRequest(model);
        asyncTask.execute(request, true);
    }
    /**
     * message stays null when the manager is unavailable, the activity is null, the components are
     * null or loading fails, and show is still called with it.
     */
    @Override
    public void unregister(final String campaignId, Completion<Result<Empty>> completion) {
        try {
            InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
            boolean canShow = manager.isAvailable();
            DfnInAppMessage message = null;
            if (canShow) {
                Activity activity = manager.getActivity();
                if (CommonUtils.isNull(activity)) {
                    AbxLog.d("activity is null", true);
                } else if (!CommonUtils.isNull(manager.sdkComponents)) {
                    boolean isPortrait = manager.isPortrait(activity);
                    InAppMessageCache cache = manager.createMessageCache(activity);
                    try {
                        message = cache.getInAppMessage(campaignId, isPortrait);
                    } catch (Exception e) {
                        AbxLog.w(e, true);
                    }
                } else {
                    AbxLog.d("factory is null", true);
                }
            }
            manager.show(message, completion, false);
        } catch (Exception e) {
            AbxLog.e("openInAppMessage() ", e, true);
            // Any exception, whether raised here or inside show, is reported to the completion as
            // an Error instead of being thrown.
            completion.handle(Error.of(e));
        }
    }

    /**
     * Deletes action history by key and id type, asynchronously, through the repository.
     */
    @Override
    public void removeActionHistory(final String key, final ActionHistoryIdType type, Completion<Result<Empty>> handler) {
        ((RepositoryImpl) core).deleteActionHistoryAsync(key, type, handler);
    }

    /**
     * Fetches action history by item id, id type and tags, asynchronously, through the repository.
     */
    @Override
    public void fetchActionHistoryById(final String nsItemId, final ActionHistoryIdType type,
                                       final List<String> tags, Completion<Result<List<ActionHistory>>> handler) {
        ((RepositoryImpl) core).fetchActionHistoryAsync(nsItemId, type, tags, handler);

    }
    /**
     * The namespace, action id and timestamp are passed to the repository's
     * deleteActionHistoryByKey.
     */
    @Override
    public void recordEvent(final String namespaceId, final String actionId, final long timestamp,
                            Completion<Result<Empty>> handler) {
        ((RepositoryImpl) core).deleteActionHistoryByKey(namespaceId,actionId,timestamp,handler);
    }

    /**
     * The records are logged as page events under the given namespace and event type.
     */
    @Override
    public void sendEvents(String namespace,
                           String eventType, List<JSONObject> records) {
        ((RepositoryImpl) core).logPageEvents(namespace,eventType,records);
    }

    /**
     * Fetches action history for the given tags through the repository's fetchActionHistoryByIds.
     */
    @Override
    public void queryActionHistory(final List<String> tags, Completion<Result<List<ActionHistory>>> completion) {
        ((RepositoryImpl) core).fetchActionHistoryByIds(tags,completion);
    }

    /**
     * The observed object must be an EventRecord, or the cast throws ClassCastException.
     */
    @Override
    public void update(Object object) {
        EventRecord pev = (EventRecord) object;
        ((RepositoryImpl) core).logEvent( pev);
    }
}
