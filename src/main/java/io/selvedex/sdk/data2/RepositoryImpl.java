/*
 * Records SDK events and runs the account-level flows of login, logout, restart and user-data
 * deletion, plus in-app message fetching and the local push action history. An event passes two
 * block checks: the S3ConfigHandler, then a SamplingFilter found through Messages.get.
 * EventBuilder turns it into an EventModel, it goes to an EventBuffer, and it may then trigger an
 * in-app message through the InAppMessageManager singleton. The DataRegistry in preferences is the
 * shared state: it holds STRING_PREV_ID, which the logging methods update after buffering, along
 * with restart and stop flags and in-app cache timing. Action-history database work is queued on
 * one single-thread executor, which resetSdk shuts down along with dropping the ActionHistory
 * table; a successful updateRestartState outside the NORMAL state recreates both.
 */
package io.selvedex.sdk.data2;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import beacon.TvAttributionBeacon;
import internal.Messages;

import io.selvedex.sdk.history.ActionHistoryDbHelper;
import io.selvedex.sdk.history.ActionHistoryStore;
import io.selvedex.sdk.builder.ActionHistoryBuilder;
import io.selvedex.sdk.builder.ActionHistoryListBuilder;
import io.selvedex.sdk.builder.CommonInfoBuilder;
import io.selvedex.sdk.builder.EventBuilder;
import io.selvedex.sdk.builder.InAppMessageBuilder;
import io.selvedex.sdk.builder.RestartModelProvider;
import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.config.AppState;
import io.selvedex.sdk.config.S3ConfigHandler;
import io.selvedex.sdk.core.SamplingFilter;
import io.selvedex.sdk.core.EventBuffer;
import io.selvedex.sdk.core.Optional;
import io.selvedex.sdk.core.PingManager;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.core.SessionProvider;
import io.selvedex.sdk.core.Try;
import io.selvedex.sdk.core.UserPropertyManager;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.identifier.DeviceSource;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionContent;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryError;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.ActionHistoryModel;
import io.selvedex.sdk.domain.model.CommonInfo;
import io.selvedex.sdk.domain.model.DeleteSyncState;
import io.selvedex.sdk.domain.model.DeviceIds;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.DfnInAppMessageFetchMode;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.InAppMessageRequest;
import io.selvedex.sdk.domain.model.PropertySnapshot;
import io.selvedex.sdk.domain.model.PushActionHistoryListModel;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.RestartModel;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.SdkEvent;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.inappmessage.InAppMessageManager;
import io.selvedex.sdk.network.AsyncTask;
import io.selvedex.sdk.network.EventDispatcher;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.config2.ApiOptions;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.controller.SettingsProvider;
import io.selvedex.sdk.storage.PreferenceStorage;
import io.selvedex.sdk.ui.inappmessage.InAppMessageCache;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.utils.PropertyKeyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepositoryImpl implements ApiOptions {

    /**
     * Shared key-value registry for ids, flags and config values. resetSdk replaces its in-memory
     * maps and clears its backing preferences, writing back only the app key and secret key.
     */
    public DataRegistry preferences;

    public Context context;

    public InAppMessageCache inAppMessageDao;

    public DeviceSource deviceInfo;

    /**
     * Single thread, so action-history reads, writes and server syncs submitted here run one at a
     * time in submission order. Public methods check isShutdown before submitting; after resetSdk
     * calls shutdownNow they report "actionHistoryExecutor is not available now!" or skip
     * silently, until updateRestartState installs a new executor.
     */
    public ExecutorService actionHistoryExecutor;

    /**
     * Holds the ActionHistory SQLite helper (database) and the context used for the push-language
     * lookup.
     */
    public ActionHistoryStore actionHistoryStore;

    /**
     * Assigned only in resetSdk, from the context's "connectivity" system service, just before the
     * network callback is unregistered.
     */
    public ConnectivityManager connectivityManager;

    /**
     * Read only in resetSdk, where it is unregistered when non-null.
     */
    public ConnectivityManager.NetworkCallback networkCallback;

    public AppState appState;

    /**
     * First block check in login, logout, logEvent and logPageEvents; an event blocked here is
     * dropped before the sampling filter is looked up.
     */
    public S3ConfigHandler eventBlocker;

    public PingManager pingManager;

    /**
     * Source of all SDK components, both through direct getters and fields and through the indexed
     * lookups done with Messages.get.
     */
    public SdkContext sdkComponents;

    /**
     * Every field is set inside one try block; if any getter throws, the exception is only
     * logged and the remaining fields stay null. Later methods dereference
     * several of them (eventBlocker, preferences, appState) without null checks.
     */
    public RepositoryImpl(SdkContext sdkComponents) {
        this.sdkComponents = sdkComponents;

        try {
            this.preferences = sdkComponents.getDataRegistry();
            this.context = sdkComponents.getContext();
            // Shares the context and registry; clearInAppMessages, resetSdk and the in-app fetch
            // callbacks all work on this one cache instance.
            this.inAppMessageDao = new InAppMessageCache(this.context, this.preferences);
            this.deviceInfo = sdkComponents.getDeviceSource();
            this.actionHistoryStore = new ActionHistoryStore(this.context, this.preferences);
            // Created once here; resetSdk calls shutdownNow on it and updateRestartState replaces
            // it with a fresh single-thread executor.
            this.actionHistoryExecutor = Executors.newSingleThreadExecutor();
            this.appState = sdkComponents.getAppState();

            this.eventBlocker = sdkComponents.getEventBlocker();

            // The singleton receives the same components; logEvent and logPageEvents test its
            // sdkComponents field for null before evaluating in-app triggers.
            InAppMessageManager inAppMessageManager = InAppMessageManager.getInstance();
            inAppMessageManager.setSdkComponents(sdkComponents);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    // Each Messages.get call looks up an SDK component by its index.
    public void flushPendingEvents() {
        SdkContext components = this.sdkComponents;
        // When the lookup yields nothing, no flush happens and nothing is reported.
        Messages.get(components, components, 13).ifPresent(eventBuffer -> ((EventBuffer) eventBuffer).flushAll());
    }

    public void syncAppLifecycle() {
        SdkContext components = sdkComponents;
        // The logging paths reach this only for an end_session event while the app is in the
        // background and inactive.
        Messages.get(components, components, 15).ifPresent(pingManager -> ((PingManager) pingManager).syncAppLifecycle());
    }

    public void refreshUserData() {
        SdkContext components = this.sdkComponents;
        // Calls clear on the user property manager through notifyUpdated; login calls this when
        // the user id changes, and logout calls it both before and after building its event.
        Messages.get(components, components, 25).ifPresent(userPropertyManager -> notifyUpdated((UserPropertyManager) userPropertyManager));
    }

    /**
     * The builder's result leaves the lambda through an AtomicReference, since a lambda cannot
     * assign a local. When component 14 is absent the reference stays empty and null is returned;
     * login, logout, logEvent and logPageEvents all check for that null.
     */
    public EventModel buildEventModel(EventRecord eventRecord) {
        AtomicReference eventModel = new AtomicReference();
        SdkContext components = this.sdkComponents;
        Messages.get(components, components, 14).ifPresent(userPropertyManager -> logEventWithModel(eventRecord, eventModel, (UserPropertyManager) userPropertyManager));
        return (EventModel)eventModel.get();
    }

    /**
     * Sets the record on a fresh EventBuilder built from the given manager and the registry, and
     * stores the built model in the shared reference for buildEventModel to return.
     */
    private void logEventWithModel(EventRecord eventRecord, AtomicReference atomicReference, UserPropertyManager userPropertyManager) {
        EventBuilder eventBuilder = new EventBuilder(userPropertyManager, this.preferences);
        eventBuilder.event = eventRecord;
        atomicReference.getAndSet(eventBuilder.buildEvent());
    }

    /**
     * Sends a DELETE restart request and reports the outcome synchronously: isSucceeded is read
     * right after execute, while the success and failure handlers route to resetSdk(true) or
     * resetSdk(false).
     */
    public Result<Empty> deleteUserData(String userId) {
        try {
            RestartModel request = new RestartModelProvider(this.sdkComponents, userId, RestartModel.Type.DELETE).buildRestartModel();
            EventDispatcher eventDispatcher = this.sdkComponents.getApi().toRequest(request);
            if (new AsyncTask<>().execute(eventDispatcher)
                    .onSuccess(o -> forwardDeleteUser(this, (Response) o))
                    .onFailure(t -> forwardDeleteUserFailure(this, (Throwable) t))
                    .isSucceeded()) {
                return Success.empty();
            }
            // Reached when the request ran but isSucceeded is false.
            return io.selvedex.sdk.domain.model.Error.of("Delete API Request Error");
        } catch (Exception e) {
            AbxLog.e("Delete API Request Error: ", e, true);
            // Exceptions from building the model or the request end here as an Error carrying the
            // exception.
            return io.selvedex.sdk.domain.model.Error.of(e);
        }
    }

    /**
     * Chooses the request by DeleteSyncState: NORMAL yields a RESTART model from
     * RestartModelProvider, INIT_RESTART_NOT_SYNCED is assembled by hand below, and any other
     * state yields an INITIALIZE model from the provider.
     */
    public RestartModel buildRestartModel(String userId) {
        if (ConditionUtils.getDeleteSyncState(this.preferences) == DeleteSyncState.NORMAL) {
            RestartModelProvider restartModelProvider = new RestartModelProvider(this.sdkComponents, userId, RestartModel.Type.RESTART);
            return restartModelProvider.buildRestartModel();
        }
        RestartModelProvider restartModelProvider = new RestartModelProvider(this.sdkComponents, userId, RestartModel.Type.INITIALIZE);
        if (ConditionUtils.getDeleteSyncState(this.preferences) == DeleteSyncState.INIT_RESTART_NOT_SYNCED) {
            // On the unsynced initialize path the provider's timers are stopped and its provider
            // is reset before any ids are gathered.
            restartModelProvider.componentStarter.stopTimers();
            restartModelProvider.provider.reset();

            // Every device id comes from the registry; missing strings stay null, the two boolean
            // flags default to false, and the last constructor argument is fixed to false.
            DeviceIds deviceIds = new DeviceIds(
                restartModelProvider.store.getString(DataKey.STRING_ADID,  null),
                restartModelProvider.store.getString(DataKey.STRING_GAID,  null),
                restartModelProvider.store.getString(DataKey.STRING_UUID,  null),
                restartModelProvider.store.getString(DataKey.STRING_IDFA,  null),
                restartModelProvider.store.getString(DataKey.STRING_IDFV,  null),
                restartModelProvider.store.getString(DataKey.STRING_IGAW_ID,  null),
                restartModelProvider.store.getString(DataKey.STRING_DFN_ID,  null),
                restartModelProvider.store.getBooleanOrDefault(DataKey.BOOLEAN_AD_ID_OPT_OUT,  false),
                restartModelProvider.store.getString(DataKey.STRING_DEVICE_ID,  null),
                restartModelProvider.store.getString(DataKey.STRING_REGISTRATION_ID,  null),
                restartModelProvider.store.getBooleanOrDefault(DataKey.BOOLEAN_IS_PUSH_ENABLE,  false),
                false
            );
            long registerTime = System.currentTimeMillis();
            String lastEventDatetime = (String)restartModelProvider.store.getString(DataKey.STRING_INIT_RESTART_EVENT_DATETIME,  null);
            // Reuses the datetime saved by an earlier attempt; only when none is stored is the
            // current UTC time used and saved. Repeated attempts therefore share one event time
            // until updateRestartState(true) clears STRING_INIT_RESTART_EVENT_DATETIME.
            String eventDatetime = !CommonUtils.isNullOrEmpty(lastEventDatetime) ? lastEventDatetime : CommonUtils.getCurrentUTCInDBFormat(registerTime);

            if (CommonUtils.isNullOrEmpty(lastEventDatetime)) {
                AbxLog.w("getNotSyncedInitRestartDatetime is null", true);
                restartModelProvider.store.putUnit(new DataItem(DataKey.STRING_INIT_RESTART_EVENT_DATETIME, eventDatetime, 5, RestartModelProvider.class.getName(),true));
            }
            String lastFirstOpenId = (String)restartModelProvider.store.getString(DataKey.STRING_LAST_OPEN_ID,  null);
            // Same reuse rule for the first-open event id: a stored STRING_LAST_OPEN_ID wins,
            // otherwise a new time-based UUID is generated and handed to saveRestartIds.
            String firstOpenId = !CommonUtils.isNullOrEmpty(lastFirstOpenId) ? lastFirstOpenId : CommonUtils.randomUUIDWithCurrentTime(registerTime);

            if (CommonUtils.isNullOrEmpty(lastFirstOpenId)) {
                AbxLog.w("getNotSyncedInitRestartLastFirstOpenId is null", true);
                restartModelProvider.saveRestartIds(firstOpenId);
            }

            String appKey = (String)restartModelProvider.store.getString(DataKey.STRING_APPKEY,  null);
            // STRING_PREV_ID is cleared before the first-open event is built and set to
            // firstOpenId only after both JSON parts are in place. A JSONException leaves it null,
            // and the model is returned with whatever of "common" and "evt" was already put.
            restartModelProvider.store.putUnit(new DataItem(DataKey.STRING_PREV_ID, null, 5, RestartModelProvider.class.getName(),true));

            JSONObject jsonObject = new JSONObject();
            try {
                EventRecord firstOpen = new EventRecord(firstOpenId, null, "abx", "", null, 0L, 0L, eventDatetime);
                CommonInfo commonInfo = new CommonInfoBuilder(restartModelProvider.store, restartModelProvider.context,restartModelProvider.provider).buildCommonInfo();
                // This event is built with a fresh SessionProvider.Default and the provider's
                // store, not with the SDK's user property manager.
                EventBuilder eventBuilder = new EventBuilder(new SessionProvider.Default(), restartModelProvider.store);
                eventBuilder.event = firstOpen;
                EventModel eventModel = eventBuilder.buildEvent();

                jsonObject.put("common", commonInfo.getJson());
                jsonObject.put("evt", eventModel.getJson());

                restartModelProvider.store.putUnit(new DataItem(DataKey.STRING_PREV_ID, firstOpenId, 5, RestartModelProvider.class.getName(),true));
            } catch (JSONException e) {
                AbxLog.e(e, true);
            }

            // Returned even when JSON building failed, carrying the datetime and app key read
            // above.
            return new RestartModel(deviceIds, restartModelProvider.deviceId, restartModelProvider.eventType, eventDatetime, jsonObject, appKey);
        }
        RestartModel req = restartModelProvider.buildRestartModel();
        return req;
    }

    /**
     * Same synchronous pattern as deleteUserData, but it uses the model from buildRestartModel and
     * reports the outcome through updateRestartState.
     */
    public Result<Empty> requestRestart(String userId) {
        try {
            RestartModel request = buildRestartModel(userId);
            EventDispatcher eventDispatcher = this.sdkComponents.getApi().toRequest(request);

            AsyncTask asyncTask = new AsyncTask<>();
            Result result = asyncTask.execute(eventDispatcher)
                .onSuccess(o -> forwardRestartSuccess(this, (Response) o))
                .onFailure(t -> forwardRestartFailure(this, (Throwable) t));

            if (result.isSucceeded()) {
                return Success.empty();
            } else {
                return io.selvedex.sdk.domain.model.Error.of("Restart API Request Error");
            }
        } catch (Exception e) {
            AbxLog.e("Restart API Request Error: ", e, true);
            return io.selvedex.sdk.domain.model.Error.of(e);
        }
    }

    /**
     * Both restart outcomes go to updateRestartState, which records whether the server saw the
     * restart.
     */
    private void onRestartSuccess(Response paramResponse) {
        AbxLog.d("Restart SDK API connect success!!", true);
        updateRestartState(true);
    }

    private void onRestartFailure(Throwable paramThrowable) {
        AbxLog.w("Restart SDK API connect failed!!", true);
        this.updateRestartState(false);
    }

    /**
     * Deletion success wipes local state and marks the sync as done; a failure also wipes, unless
     * the state is already DELETE_NOT_SYNCED (see resetSdk).
     */
    private void onDeleteUserSuccess(Response response) {
        AbxLog.d("Delete User Data API connect success!!", true);
        resetSdk(true);
    }

    private void onDeleteUserFailure(Throwable throwable) {
        AbxLog.w("Delete User Data API connect failed!!", true);
        resetSdk(false);
    }

    /**
     * Logs an "abx"/"login" event recording whether the user id changed, stores the new user_id as
     * a user property, and shows the login or user_property_changed in-app messages. Blocked
     * events and build failures reach the completion as Errors, and every direct completion call
     * here is guarded against null.
     */
    public void login(String userId, Completion<Result<Response>> completion) {
        EventRecord eventRecord = new EventRecord("abx", "login", null, 0L, 0L);
        if (this.eventBlocker.isEventBlocked(eventRecord.label, eventRecord.category)) {
            if (CommonUtils.notNull(completion)) {
                completion.handle(io.selvedex.sdk.domain.model.Error.of("event is blocked"));
            }
            return;
        }
        // The second check uses the sampling filter at component 16; when that filter is absent
        // the event counts as not blocked.
        Boolean isEventBlocked = (Boolean)Messages.get(this.sdkComponents, this.sdkComponents, 16).map(blocker -> isEventBlocked(eventRecord, (SamplingFilter) blocker)).orElse(Boolean.valueOf(false));

        if (isEventBlocked.booleanValue()) {
            if (CommonUtils.notNull(completion)) {
                completion.handle(io.selvedex.sdk.domain.model.Error.of("event is blocked"));
            }
            return;
        }
        HashMap properties = new HashMap();

        // Compares against the settings controller's snapshot; isSameUserId is false whenever no
        // user_id is stored yet.
        boolean isSameUserId = isSameUserId(userId);

        // Old properties are cleared only when a different non-empty user id is already known.
        // Example: with nothing stored, login("a") skips the clear but still reports
        // is_user_id_changed as true.
        if (!CommonUtils.isNullOrEmpty(getUserId()) && !isSameUserId) {
            refreshUserData();
        }
        properties.put("abx:is_user_id_changed", CommonUtils.getParseValueWithDataType(Boolean.valueOf(!isSameUserId), CommonUtils.FixType.PREFIX));
        eventRecord.properties = properties;

        JSONObject jsonObject = new JSONObject();
        try {
            // Always throws a NullPointerException; the handler below does the work.
            throw null;
        } catch (Exception e) {
            AbxLog.e(e, false);
            if (!CommonUtils.isNullOrEmpty("user_id")) {
                if (userId != null) {
                    try {
                        String propertyKey = PropertyKeyUtils.sanitizeKey("user_id");
                        // The key must stay non-empty after sanitizing, be at most 50 characters
                        // and pass isValidKey. A null userId only logs a warning, so no user_id is
                        // written.
                        if (!CommonUtils.isNullOrEmpty(propertyKey) && propertyKey.length() <= 50 && PropertyKeyUtils.isValidKey(propertyKey)) {
                            jsonObject.put(propertyKey, userId);
                        }
                    } catch (JSONException propertyKey) {
                        AbxLog.e(propertyKey, true);
                    }
                } else {
                    String propertyKey = String.format("Ignore addToUserProperties function :: null value for property %s", new Object[] { "user_id" });
                    AbxLog.w(propertyKey, true);
                }
            } else {
                String propertyKey = "Ignore addToUserProperties function :: property is null or empty string";
                AbxLog.w(propertyKey, true);
            }
            SdkEvent sdkEvent = new SdkEvent();
            PropertySnapshot currentSettings = ((SdkController) this.sdkComponents.settingsProvider).getCurrentUserPropertyModel();
            // The single-key object is truncated to maxPropertyKeys, its values get the type
            // prefix, and it is then copied into an SdkEvent while the count of stored plus new
            // keys stays under the limit.
            JSONObject truncatedProperties = CommonUtils.parseValueWithDataType(CommonUtils.truncate(jsonObject, this.sdkComponents.limits.maxPropertyKeys), CommonUtils.FixType.PREFIX);
            Iterator iterator = truncatedProperties.keys();
            // Counting starts at the size of the stored property map. With a limit of 100 and 100
            // properties already stored, the loop stops before user_id is copied, and the stored
            // user id stays as it was.
            int i = currentSettings.properties.size();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                try {
                    if (i >= this.sdkComponents.limits.maxPropertyKeys) {
                        AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + this.sdkComponents.limits.maxPropertyKeys, true);
                        break;
                    }
                    sdkEvent.put(key, truncatedProperties.get(key));
                    i++;
                } catch (JSONException e2) {
                    AbxLog.e("updateLocalUserProperties Error: ", e2, true);
                }
            }
            // Applied through component 17; the returned flag is not used here.
            updateUserProperties(sdkEvent);

            String eventKey = buildEventKey("abx", "login");
            InAppMessageManager inAppMessageManager = InAppMessageManager.InstanceHolder.INSTANCE;
            // The login message is looked up before any refetch; the fetch completion below
            // repeats the lookup so it sees the refreshed cache.
            DfnInAppMessage inAppMessage = inAppMessageManager.getMessage(eventKey);

            if(!isSameUserId) {
                Completion inAppMessageFetchCompletion = new Completion() {
                    @Override
                    public void handle(Object result) {
                        AbxLog.i("login->fetchInAppMessage: " + ((Result)result).toString(), true);

                        DfnInAppMessage inAppMessage = InAppMessageManager.InstanceHolder.INSTANCE.getMessage(eventKey);
                        if (CommonUtils.notNull(inAppMessage)) {
                            InAppMessageManager.getInstance().show(inAppMessage, null, false);
                        }
                    }
                };

                // In USER_ID fetch mode a changed user triggers a fetch and the message is shown
                // from its completion; in any other mode the cached message is shown at once.
                if (shouldFetchInAppMessage()) {
                    fetchInAppMessage(inAppMessageFetchCompletion);
                } else {
                    if (CommonUtils.notNull(inAppMessage)) {
                        InAppMessageManager.getInstance().show(inAppMessage, null, false);
                    }
                }
            } else {
                if (CommonUtils.notNull(inAppMessage)) {
                    InAppMessageManager.getInstance().show(inAppMessage, null, false);
                }
            }

            // Built after the user properties were updated above.
            EventModel eventModel = buildEventModel(eventRecord);
            if (eventModel == null) {
                AbxLog.e("repositoryImpl::logEvent error!! eventModel is null", true);
                if (CommonUtils.notNull(completion)) {
                    completion.handle(io.selvedex.sdk.domain.model.Error.of("repositoryImpl::logEvent error!! eventModel is null"));
                }
                return;
            }
            EventBuffer eventBuffer = this.sdkComponents.eventBuffer;
            if (CommonUtils.isNull(eventBuffer)) {
                AbxLog.e("eventBuffer is null", true);
                if (CommonUtils.notNull(completion)) {
                    completion.handle(io.selvedex.sdk.domain.model.Error.of("eventBuffer is null"));
                }
                return;
            }

            // From here the completion belongs to the buffer; the early returns above call it
            // directly.
            eventBuffer.buffer(eventModel, completion);

            DataRegistry sharedPreferences = this.preferences;
            // Rewritten after buffering; logPageEvents later reads this value as the previous id
            // of its batch.
            sharedPreferences.putUnit(new DataItem(DataKey.STRING_PREV_ID, eventRecord.eventId, 5, RepositoryImpl.class.getName(), true));
            Context context = this.sdkComponents.context;
            if (CommonUtils.isNull(context)) {
                AbxLog.e("context is null", true);
                return;
            }
            // syncNeeded is 1 only for an end_session event while the app is in the background and
            // inactive. The login event's name is "login", so this never syncs here.
            int syncNeeded = (ConditionUtils.isForeground(context) || this.appState.isActive.get()
                    || !eventRecord.label.equals("end_session"))
                    ? 0 : 1;
            if (syncNeeded != 0) {
                syncAppLifecycle();
            }

            // A changed user also gets the user_property_changed message and a separate logEvent
            // call, which runs its own block checks and rewrites STRING_PREV_ID again.
            if(!isSameUserId) {
                String inAppMessageKey = buildEventKey("abx", "user_property_changed");
                inAppMessage = inAppMessageManager.getMessage(inAppMessageKey);
                if (CommonUtils.notNull(inAppMessage)) {
                    InAppMessageManager.getInstance().show(inAppMessage, null, false);
                }

                logEvent(new EventRecord("abx", "user_property_changed", null, 0L, 0L));
            }
        }
    }

    /**
     * Logs an "abx"/"logout" event carrying the previous user id, clears user properties and the
     * local action history, and clears the in-app message cache in USER_ID fetch mode. The block
     * checks run first, exactly as in login, and blocked or failed events reach the completion as
     * Errors.
     */
    public void logout(Completion<Result<Response>> completion) {
        EventRecord eventRecord = new EventRecord("abx", "logout", null, 0L, 0L);
        if (this.eventBlocker.isEventBlocked(eventRecord.label, eventRecord.category)) {
            if(CommonUtils.notNull(completion)) {
                completion.handle(io.selvedex.sdk.domain.model.Error.of("event is blocked"));
            }
            return;
        }
        Optional eventBlockerManager = Messages.get(this.sdkComponents, this.sdkComponents, 18);
        Optional isBlockedOptional = eventBlockerManager.map(blocker -> isEventBlockedResult(eventRecord, (SamplingFilter) blocker));
        Boolean isBlocked = (Boolean)isBlockedOptional.orElse(Boolean.valueOf(false));
        if (isBlocked.booleanValue()) {
            if(CommonUtils.notNull(completion)) {
                completion.handle(io.selvedex.sdk.domain.model.Error.of("event is blocked"));
            }
            return;
        }

        // Captured before refreshUserData runs, so the payload holds the id as it stood at logout.
        String userId = getUserId();
        // is_user_id_changed is true only when a non-empty user id was known. When getUserId
        // returns null, prev_user_id is left out, because org.json removes a key that is put with
        // a null value.
        boolean isChanged = !CommonUtils.isNullOrEmpty(userId);
        JSONObject payload = new JSONObject();
        try {
            payload.put("abx:is_user_id_changed", isChanged);
            payload.put("abx:prev_user_id", userId);
        } catch (JSONException e) {
            AbxLog.e("parsing error: ", e, true);
        }

        JSONObject copiedJson = CommonUtils.parseValueWithDataType(payload, CommonUtils.FixType.PREFIX);
        eventRecord.properties = CommonUtils.getMapFromJSONObject(copiedJson);
        // The whole local ActionHistory table is cleared asynchronously on the action-history
        // executor.
        refreshUserData();
        clearLocalActionHistory();

        // Messages are deleted only in USER_ID fetch mode; in other modes the cache survives
        // logout.
        if (shouldFetchInAppMessage()) {
            clearInAppMessages();
        }

        // Built after the first refreshUserData call.
        EventModel eventModel = buildEventModel(eventRecord);
        if (eventModel == null) {
            AbxLog.e("repositoryImpl::logEvent error!! eventModel is null", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(io.selvedex.sdk.domain.model.Error.of("repositoryImpl::logEvent error!! eventModel is null"));
            }
            return;
        }

        EventBuffer eventBuffer = this.sdkComponents.eventBuffer;
        if (CommonUtils.isNull(eventBuffer)) {
            AbxLog.e("eventBuffer is null", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(io.selvedex.sdk.domain.model.Error.of("eventBuffer is null"));
            }
            return;
        }
        eventBuffer.buffer(eventModel, completion);

        this.preferences.putUnit(new DataItem(DataKey.STRING_PREV_ID, eventRecord.eventId, 5, RepositoryImpl.class.getName(), true));

        Context context = this.sdkComponents.context;
        if (CommonUtils.isNull(context)) {
            AbxLog.e("context is null", true);
            return;
        }

        // Same condition as login's syncNeeded; with the label "logout" it is always false.
        boolean isInBackground = !ConditionUtils.isForeground(context);
        boolean shouldSyncLifecycle = isInBackground
                && !this.appState.isActive.get()
                && eventRecord.label.equals("end_session");

        if (shouldSyncLifecycle) {
            syncAppLifecycle();
        }

        // A second clear, made after the event has been buffered.
        refreshUserData();

        String logoutKey = buildEventKey("abx", "logout");
        InAppMessageManager inAppMessageManager = InAppMessageManager.InstanceHolder.INSTANCE;
        DfnInAppMessage message = inAppMessageManager.getMessage(logoutKey);
        if (CommonUtils.notNull(message)) {
            InAppMessageManager.getInstance().show(message, null, false);
        }
    }

    /**
     * Returns the flag from applyCommand, or false when component 17 is absent.
     */
    public Boolean updateUserProperties(SdkEvent userProperties) {
        AtomicBoolean userPropertyTrigger = new AtomicBoolean(false);
        Optional userPropertyManager = Messages.get(this.sdkComponents, this.sdkComponents, 17);

        userPropertyManager.ifPresent(manager -> applyUserProperties(userPropertyTrigger, userProperties, (UserPropertyManager) manager));
        return userPropertyTrigger.get();
    }

    /**
     * Logs one event without a completion. Blocked events and build failures are dropped with at
     * most a log line, and the buffer is reached through component 21.
     */
    public void logEvent(EventRecord eventRecord) {
        if (this.eventBlocker.isEventBlocked(eventRecord.label, eventRecord.category)) {
            return;
        }

        SdkContext components = this.sdkComponents;
        Optional isBlockedOptional = Messages.get(components, components, 20).map(blocker -> checkEventBlocked(eventRecord, (SamplingFilter) blocker));

        if (((Boolean)isBlockedOptional.orElse(Boolean.valueOf(false))).booleanValue()) {
            return;
        }

        EventModel eventModel = buildEventModel(eventRecord);
        if (eventModel == null) {
            AbxLog.e("repositoryImpl::logEvent error!! eventModel is null", true);
            return;
        }

        Messages.get(components, components, 21).ifPresent(eventBuffer -> bufferEvent(eventModel, (EventBuffer) eventBuffer));

        // adid_changed events leave STRING_PREV_ID at the id of the last other event.
        if (!"adid_changed".equals(eventModel.name)) {
            this.preferences.putUnit(new DataItem(DataKey.STRING_PREV_ID, eventRecord.eventId, 5, RepositoryImpl.class.getName(), true));
        }
        // Component 22 supplies the Context; flushIfSessionEnded syncs the app lifecycle only for
        // an end_session event in the background while inactive.
        Messages.get(components, components, 22).ifPresent(context -> forwardSessionEnd(this, eventRecord, (Context) context));

        // Event properties are matched against in-app triggers keyed "category:label". The lookup
        // needs an available manager, a current activity and non-null components, and any
        // exception during it means no message is shown.
        JSONObject eventPropertiesJson = CommonUtils.getJSONObjectFromMap(eventRecord.properties);
        String inAppMessageKey = buildEventKey(eventRecord.category, eventRecord.label);

        InAppMessageManager inAppMessageManager = InAppMessageManager.InstanceHolder.INSTANCE;
        DfnInAppMessage inAppMessage = null;
        if (inAppMessageManager.isAvailable()) {
            Activity activity = inAppMessageManager.getActivity();
            if (CommonUtils.isNull(activity)) {
                AbxLog.d("activity is null", true);
            } else if (!CommonUtils.isNull(inAppMessageManager.sdkComponents)) {
                boolean isPortrait = inAppMessageManager.isPortrait(activity);
                // The trigger check also depends on the activity's orientation.
                InAppMessageCache viewFactory = inAppMessageManager.createMessageCache(activity);
                try {
                    inAppMessage = viewFactory.getInAppMessageByTrigger(inAppMessageKey, eventPropertiesJson, isPortrait);
                } catch (Exception e) {
                    AbxLog.w(e, true);
                    inAppMessage = null;
                }
            } else {
                AbxLog.d("factory is null", true);
            }
        }

        if (CommonUtils.notNull(inAppMessage)) {
            InAppMessageManager.getInstance().show(inAppMessage, null, false);
        }
    }

    /**
     * Reads the user property manager's snapshot and drops the first 7 characters, the length of
     * the "string:" prefix that isSameUserId adds, so a stored "string:alice" returns "alice".
     * Missing properties or a missing key give ""; a stored null or "" is returned as is, and a
     * non-empty value shorter than 7 characters makes substring throw.
     */
    public String getUserId() {
        PropertySnapshot userProperties = this.sdkComponents.userPropertyManager.getSnapshot();
        if (CommonUtils.isNullOrEmpty(userProperties.properties)) {
            return "";
        }
        String userIdKey = "user_id";
        if (!userProperties.properties.containsKey(userIdKey)) {
            return "";
        }
        String userIdValue = (String) userProperties.properties.get(userIdKey);
        if (CommonUtils.isNullOrEmpty(userIdValue)) {
            return userIdValue;
        }
        return userIdValue.substring(7);
    }

    /**
     * Reads the settings controller's current model, which is a different source from the user
     * property manager that getUserId reads. Example: userId "alice" is compared as "string:alice"
     * with the stored value; no properties or no user_id key gives false.
     */
    public boolean isSameUserId(String userId) {
        Object currentUserPropertyModel = ((SdkController)this.sdkComponents.settingsProvider).getCurrentUserPropertyModel();

        if (CommonUtils.isNullOrEmpty(((PropertySnapshot)currentUserPropertyModel).properties)) {
            return false;
        }
        String currentUserIdKeyId = "user_id";
        if (!((PropertySnapshot)currentUserPropertyModel).properties.containsKey(currentUserIdKeyId)) {
            return false;
        }

        String input = Messages.concat("string:", userId);
        String userIdFromSettingModel = (String) ((PropertySnapshot)currentUserPropertyModel).properties.get(currentUserIdKeyId);
        if (input.equals(userIdFromSettingModel)) {
            AbxLog.i("userId is matched. input: " + input, true);
            return true;
        } else {
            AbxLog.i("userId is not matched. userId: " + userIdFromSettingModel, true);
            return false;
        }
    }

    /**
     * True only when the stored INT_IN_APP_MESSAGE_FETCH_MODE_VALUE maps to USER_ID; a failing
     * registry lookup inside Try or an empty chain falls back to alwaysFalse.
     */
    public boolean shouldFetchInAppMessage() {
        SettingsProvider settingsProvider = this.sdkComponents.settingsProvider;
        DfnInAppMessageFetchMode fetchMode = DfnInAppMessageFetchMode.USER_ID;

        return (Boolean) Try.attempt(settingsProvider::getDataRegistry)
            .map(registry -> getFetchModeValue((DataRegistry) registry))
            .map(value -> DfnInAppMessageFetchMode.fromInteger((Integer) value))
            .map(fetchMode::equals)
            .orElseGet(RepositoryImpl::alwaysFalse);
    }

    /**
     * Expired means more than 10 days have passed since the last response. Returns false when no
     * response time has ever been stored (-1).
     */
    public final boolean isInAppMessageExpired() {
        long lastResponseTime = this.preferences.getLong(DataKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, -1L);
        if (lastResponseTime == -1L) {
            return false;
        }
        Date responseTime = new Date(lastResponseTime);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(responseTime);
        calendar.add(Calendar.DATE, 10);
        Date compareTime = calendar.getTime();

        return (new Date()).after(compareTime);
    }

    /**
     * Fetches in-app messages from the server unless the cache is still fresh, and reports through
     * the completion. It first requires LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE to be exactly 1 (an
     * absent value reads as -1 and is rejected). Several paths call the completion without a null
     * check, so callers must pass one.
     */
    public void fetchInAppMessage(Completion<Result<Empty>> completion) {
        if (((Long)this.preferences.getLong(DataKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1L)).longValue() != 1L) {
            completion.handle(io.selvedex.sdk.domain.model.Error.of("InAppMessage is not active!"));
            return;
        }
        // Only in USER_ID mode is a non-empty user id required; other modes fetch without one.
        if (shouldFetchInAppMessage()) {
            String userId = getUserId();
            if (CommonUtils.isNullOrEmpty(userId)) {
                completion.handle(io.selvedex.sdk.domain.model.Error.of("user_id is null or empty"));
                return;
            }
        }

        // Worked example: 30 minutes with a last response at 1,000,000 ms gives an expiry of
        // 1,000,000 + 1,800,000 = 2,800,000 ms; before that instant the cached data is kept and
        // the completion gets Success.
        int inAppMessageMinutesToExpiry = ((Integer)this.preferences.getInt(DataKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, -1)).intValue();
        Long lastInAppMessageResponseTime = (Long)this.preferences.getLong(DataKey.LONG_IN_APP_MESSAGE_LAST_RESPONSE_TIME, -1L);

        // The cache is fresh while lastResponse + minutes*60000 is not yet in the past. With both
        // defaults (-1) the sum is -60001 ms, so a fetch always happens. The multiplication is
        // done in long.
        long inAppMessageResponseExpiryTime = lastInAppMessageResponseTime.longValue() + inAppMessageMinutesToExpiry * 60 * 1000L;
                if (inAppMessageResponseExpiryTime < System.currentTimeMillis()) {
                    AbxLog.d("inAppMessageApiConnection start ::: ", true);
                    try {
                        SdkContext connectManager = (SdkContext)this.sdkComponents;
                        // The callbacks receive inAppMessageDao as their object argument, passed
                        // as the second constructor argument below. A successful body is stored
                        // with insertApiResponse before Success is reported; a storage failure is
                        // reported as an Error instead.
                        AsyncTask inAppMessageConnector = new AsyncTask(new AsyncTask.ResponseCallback() {
                            @Override
                            public void onSuccess(String json, int rspCode, Object object) {
                                InAppMessageCache inAppMessageDao = (InAppMessageCache)object;

                                AbxLog.d("Terminated inAppMessageApiConnection", true);
                                AbxLog.d("inAppMessageApiConnection connectSuccess !! ", true);
                                if (completion == null) {
                                    AbxLog.d("completion is null", true);
                                } else {
                                    try {
                                        inAppMessageDao.insertApiResponse(json);
                                        completion.handle(Success.empty());
                                    } catch (Exception jsonerror) {
                                        AbxLog.d("inserApiResponse2Table jsonerror : " + jsonerror, true);

                                        completion.handle(io.selvedex.sdk.domain.model.Error.of(jsonerror));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int connectStatus, Object object) {
                                InAppMessageCache inAppMessageDao = (InAppMessageCache)object;

                                AbxLog.d("Terminated inAppMessageApiConnection", true);
                                AbxLog.d("inAppMessageApiConnection connectFail !! ", true);
                                // When the cache has expired, completion is handled once, with the
                                // expired error; otherwise with the generic connect-fail error.
                                if (RepositoryImpl.this.isInAppMessageExpired()) {
                                    AbxLog.d("fetchInAppMessage is expired. All inAppMessage contents is deleted.", true);
                                    inAppMessageDao.deleteAllData();

                                    if (completion == null) {
                                        AbxLog.d("completion is null", true);
                                        return;
                                    }
                                    completion.handle(io.selvedex.sdk.domain.model.Error.of("inAppMessageApiConnection connectFail !! fetchInAppMessage is expired. All inAppMessage contents is deleted."));
                                    return;
                                }
                                if (completion == null) {
                                    AbxLog.d("completion is null", true);
                                } else {
                                    completion.handle(io.selvedex.sdk.domain.model.Error.of("inAppMessageApiConnection connectFail !!"));
                                }
                            }
                        }, this.inAppMessageDao);

                        // The request is built with an empty JSONArray as its last argument.
                        InAppMessageBuilder inAppMessageBuilder = new InAppMessageBuilder(this.preferences, this.context, this.deviceInfo, connectManager, new JSONArray());
                        InAppMessageRequest inAppMessageRequest = inAppMessageBuilder.buildInAppMessage();

                        String inAppMessageToken = (String)this.preferences.getString(DataKey.STRING_IN_APP_MESSAGE_TOKEN, null);
                        HashMap<String, String> headers = new HashMap<>();
                        // The Authorization header is sent only when a token has been stored.
                        if (inAppMessageToken != null) {
                            headers.put("Authorization", inAppMessageToken);
                        }
                        EventDispatcher request = connectManager.getApi().withHeaders(headers).toRequest(inAppMessageRequest);
                        inAppMessageConnector.start(request, false);
                    } catch (Exception exception) {
                        // Exceptions while building or starting the request go straight to the
                        // completion, without involving the callbacks above.
                        AbxLog.e("inAppMessageApiConnection Request Error: ", exception, true);

                        completion.handle(io.selvedex.sdk.domain.model.Error.of(exception));
                    }
                } else {
                    AbxLog.d("inAppMessage Data is already cached", true);
                    completion.handle(Success.empty());
                }
    }

    /**
     * Flushes the event buffer on component 19. It reports "EventBuffer Not Exist" when that
     * component is absent.
     */
    public void flushBufferedEvents(Completion<Result<Empty>> completion) {
        SdkContext components = this.sdkComponents;
        Optional eventBufferOptional = Messages.get(components, components, 19)
                .ifPresent(eventBuffer -> flushEventBuffer(completion, (EventBuffer) eventBuffer));
        if (eventBufferOptional.value == null) {
            notifyEventBufferMissing(completion);
        }
    }

    /**
     * The completion must not be null.
     */
    public static void notifyEventBufferMissing(Completion completion) {
        completion.handle(io.selvedex.sdk.domain.model.Error.of("EventBuffer Not Exist"));
    }

    /**
     * Used by logout and resetSdk; a null cache only logs a warning.
     */
    public void clearInAppMessages() {
        if (this.inAppMessageDao == null) {
            AbxLog.w("inAppMessageDAO is null", false);
            return;
        }
        this.inAppMessageDao.deleteAllData();
    }

    /**
     * Starts the TV attribution beacon for the given id on a background thread. This happens only
     * when a context exists, the id is non-empty,
     * LONG_S3_CONFIG_TV_ATTRIBUTION_WITHOUT_SUPPORT_LIBRARY_ACTIVE is exactly 1 (it defaults to 0,
     * so it is off when absent) and the beacon library class is on the classpath.
     */
    public void startTvAttributionBeacon(String paramString) {
        if (this.context == null) {
            AbxLog.w("context is null", true);
            return;
        }
        if (CommonUtils.isNullOrEmpty(paramString)) {
            AbxLog.d("dfnId is null", true);
            return;
        }
        long s3ConfigIsTvAttributionActive = ((Long)this.preferences.getLong(DataKey.LONG_S3_CONFIG_TV_ATTRIBUTION_WITHOUT_SUPPORT_LIBRARY_ACTIVE, 0L)).longValue();
        if (s3ConfigIsTvAttributionActive != 1L) {
            AbxLog.d("LONG_S3_CONFIG_TV_ATTRIBUTION_ACTIVE is " + s3ConfigIsTvAttributionActive, true);
            return;
        }
        if (CommonUtils.hasClass("com.pci.beacon.PCI")) {
            AbxLog.i("startTvAttributionBeacon", true);
            // Each call gets its own executor; calling shutdown right after execute still lets the
            // queued task run, and the thread then ends. Exceptions from the beacon are only
            // logged.
            ExecutorService beaconExecutor = Executors.newSingleThreadExecutor();
            beaconExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TvAttributionBeacon.getInstance(RepositoryImpl.this.context).start(paramString);
                    } catch (Exception exception) {
                        AbxLog.w(exception, true);
                    }
                }
            });
            beaconExecutor.shutdown();
        }
    }

    /**
     * Queues showPushNotification, which parses raw push JSON into an ActionHistory row; the
     * request is dropped without any report when the executor is missing or shut down.
     */
    public void removeUserProperty(String userPropertyKey) {
        ExecutorService executor = this.actionHistoryExecutor;
        if (executor != null && !executor.isShutdown()) {
            this.actionHistoryExecutor.submit(() -> forwardPushNotification(this, userPropertyKey));
        }
    }

    /**
     * Takes the texts from custom_alert in the device language, then in its first two characters,
     * then from "alert", and otherwise from an empty object. For a language "en_US" with only "en"
     * present, the second branch wins. Parse or insert errors, including a language shorter than
     * two characters, are caught and logged.
     */
    private void showPushNotification(String actionHistoryRawData) {
        ActionHistoryStore store = this.actionHistoryStore;
        try {
            JSONObject jsonObject = new JSONObject(actionHistoryRawData);

            JSONObject custom_alert = jsonObject.optJSONObject("custom_alert");
            if (CommonUtils.isNullOrEmpty(custom_alert)) {
                custom_alert = new JSONObject();
            }

            JSONObject pushObj;
            String language = CommonUtils.getLanguage(store.context);
            if (custom_alert.has(language)) {
                pushObj = custom_alert.optJSONObject(language);
            } else if (custom_alert.has(language.substring(0, 2))) {
                pushObj = custom_alert.optJSONObject(language.substring(0, 2));
            } else if (jsonObject.has("alert")) {
                pushObj = jsonObject.optJSONObject("alert");
            } else {
                pushObj = new JSONObject();
            }

            String title = pushObj.optString("title");
            String body = pushObj.optString("body");
            String image = pushObj.optString("img");
            String largeIcon = pushObj.optString("large_icon");
            String bigTitle = pushObj.optString("big_text_title");
            String bigText = pushObj.optString("big_text_body");
            String summary = pushObj.optString("summary_text");

            String campaignId = jsonObject.optString("abx:gf:campaign_id");
            String stepId = jsonObject.optString("abx:gf:step_id");
            String cycleTime = jsonObject.optString("abx:gf:cycle_time");

            // A missing notification_id reads as 0, giving the history id "PUSH_ANDROID::0"; with
            // 42 it is "PUSH_ANDROID::42". HistoryId is UNIQUE in the schema created in
            // updateRestartState.
            long actionHistoryId = jsonObject.optLong("notification_id");
            String historyId = "PUSH_ANDROID::" + actionHistoryId;
            String historyType = "PUSH_ANDROID";

            int revisionNumber = jsonObject.optInt("abx:gf:campaign_revision_no");

            JSONObject deepLinkJson = jsonObject.optJSONObject("deep_link_json");
            String deepLinkUrl = jsonObject.optString("deep_link_url");

            long timestamp = System.currentTimeMillis();

            ActionContent actionContent = new ActionContent(actionHistoryId, title, null, body, bigTitle, bigText, summary, largeIcon, image, deepLinkJson, deepLinkUrl, false, null, new ArrayList<>());
            JSONObject contentsJson = actionContent.getJson();

            // Stored with the current time, the campaign fields read from the push, and the
            // ActionContent JSON as the contents.
            store.database.insertActionHistory(historyId, historyType, contentsJson.toString(), timestamp, campaignId, revisionNumber, stepId, cycleTime, "", false, false);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * Same "category:name" format that isBlockedKey builds for the sampling filter.
     */
    public final String buildEventKey(String category, String name) {
        return category + ":" + name;
    }

    public void clearLocalActionHistory() {
        ExecutorService executor = this.actionHistoryExecutor;
        if (executor != null && !executor.isShutdown()) {
            this.actionHistoryExecutor.submit(() -> forwardClearActionHistory(this));
        }
    }

    private void clearAllActionHistoryInLocalDB() {
        ActionHistoryStore store = this.actionHistoryStore;
        Result result;
        try {
            // A delete with the whereClause "1" matches every row, so the whole ActionHistory
            // table is emptied; the deleted row count goes to the log, and the Result reaches only
            // the log callbacks.
            AbxLog.d("clearAllActionHistoryInLocalDB: Deleted row count = "
                    + store.database.getWritableDatabase().delete("ActionHistory", "1", null), true);
            result = Success.empty();
        } catch (Exception e) {
            result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        result.onSuccess(o -> logClearSuccess((Empty) o)).onFailure(t -> logClearFailure((Throwable) t));
    }

    /**
     * Reads a page of local history filtered by types. When the work is queued, the completion
     * runs on the executor thread; when the executor is unavailable, it runs at once on the
     * caller's thread with an Error.
     */
    public void fetchActionHistory(int offset, int limit, List<String> types, Completion<Result<List<ActionHistory>>> paramCompletion) {
        ExecutorService executor = this.actionHistoryExecutor;
        if (executor != null && !executor.isShutdown()) {
            this.actionHistoryExecutor.submit(() -> fetchActionHistoryLocal(paramCompletion, offset, limit, types));
            return;
        }
        paramCompletion.handle(io.selvedex.sdk.domain.model.Error.of("actionHistoryExecutor is not available now!"));
    }

    /**
     * Query failures become SQLITE_QUERY_ERROR rather than exceptions.
     */
    private void fetchActionHistoryLocal(Completion completion, int offset, int limit, List types) {
        Object result;
        try {
            result = Success.of(this.actionHistoryStore.database.getActionHistoryPage(offset, limit, types));
        } catch (Exception e) {
            result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        completion.handle(result);
    }

    /**
     * Runs the store's clearSyncedActionHistory on the executor and hands its Result to the
     * completion unchanged.
     */
    public void clearActionHistory(Completion<Result<Empty>> paramCompletion) {
        ExecutorService executor = this.actionHistoryExecutor;
        if (executor != null && !executor.isShutdown()) {
            this.actionHistoryExecutor.submit(() -> forwardClearSyncedActionHistory(this, paramCompletion));
            return;
        }
        paramCompletion.handle(io.selvedex.sdk.domain.model.Error.of("actionHistoryExecutor is not available now!"));
    }

    private void clearSyncedActionHistory(Completion completion) {
        completion.handle(this.actionHistoryStore.clearSyncedActionHistory());
    }

    /**
     * Queues, through forwardDeleteActionHistory, a local read of the given ids using
     * getActionHistoryByTypes.
     */
    public void fetchActionHistoryByIds(List<String> paramList, Completion<Result<List<ActionHistory>>> paramCompletion) {
        ExecutorService executor = this.actionHistoryExecutor;
        if (executor != null && !executor.isShutdown()) {
            this.actionHistoryExecutor.submit(() -> forwardDeleteActionHistory(this, paramCompletion, paramList));
            return;
        }
        paramCompletion.handle(io.selvedex.sdk.domain.model.Error.of("actionHistoryExecutor is not available now!"));
    }

    private void fetchActionHistoryByIdsLocal(Completion completion, List ids) {
        Object result;
        try {
            result = Success.of(this.actionHistoryStore.database.getActionHistoryByTypes(ids));
        } catch (Exception e) {
            result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        completion.handle(result);
    }

    /**
     * Queues syncActionHistory: synced local rows are cleared first, then a remote request for the
     * given id type is sent with an optional Authorization header.
     */
    public void deleteActionHistoryAsync(String authHeader, ActionHistoryIdType type, Completion<Result<Empty>> callback) {
        ExecutorService executor = this.actionHistoryExecutor;
        if (executor != null && !executor.isShutdown()) {
            this.actionHistoryExecutor.submit(() -> forwardSyncActionHistory(this, callback, type, authHeader));
            return;
        }
        callback.handle(io.selvedex.sdk.domain.model.Error.of("actionHistoryExecutor is not available now!"));
    }

    private void syncActionHistory(Completion callback, ActionHistoryIdType type, String authHeader) {
        // If the local clear fails, no request is sent.
        if (!this.actionHistoryStore.clearSyncedActionHistory().isSucceeded()) {
            callback.handle(ActionHistoryError.SQLITE_QUERY_ERROR.getError());
            return;
        }

        ActionHistoryModel eventModel = null;

        try {
            // Built from the id type, with no event key and a zero timestamp;
            // deleteActionHistoryLocal builds the same model with a key and timestamp instead of a
            // type.
            ActionHistoryBuilder eventModelBuilder = new ActionHistoryBuilder(
                    this.preferences,
                    this.context,
                    this.deviceInfo,
                    this.sdkComponents,
                    type,
                    null,
                    0L);
            eventModel = eventModelBuilder.build();
        } catch (Exception e) {
            AbxLog.e(e, true);
            callback.handle(io.selvedex.sdk.domain.model.Error.of(e));
            return;
        }

        if (eventModel == null) {
            callback.handle(ActionHistoryError.NULL_ACTION_HISTORY_API_MODEL_ERROR.getError());
            return;
        }

        HashMap<String, String> api = new HashMap<>();
        if (authHeader != null) {
            api.put("Authorization", authHeader);
        }

        EventDispatcher eventDispatcher = this.sdkComponents.getApi().withHeaders(api).toRequest(eventModel);
        Result asyncResult = new AsyncTask<>()
                .execute(eventDispatcher)
                .onSuccess(o -> logDeleteActionSuccess((Response) o))
                .onFailure(t -> logDeleteActionFailure((Throwable) t));

        // Each path through this method calls the callback exactly once, because the AsyncTask
        // result is read synchronously here.
        Object result = asyncResult.isSucceeded()
                ? Success.empty()
                : ActionHistoryError.DELETE_REMOTE_DB_FAIL_ERROR.getError();

        callback.handle(result);
    }

    /**
     * Queues fetchServerActionHistory for the given id type and ids, with an optional
     * Authorization value.
     */
    public void fetchActionHistoryAsync(String paramString, ActionHistoryIdType paramActionHistoryIdType, List<String> paramList, Completion<Result<List<ActionHistory>>> paramCompletion) {
        ExecutorService executor = this.actionHistoryExecutor;
        if (executor != null && !executor.isShutdown()) {
            this.actionHistoryExecutor.submit(() -> this.fetchServerActionHistory(paramActionHistoryIdType, paramList, paramString, paramCompletion));
            return;
        }
        paramCompletion.handle(io.selvedex.sdk.domain.model.Error.of("actionHistoryExecutor is not available now!"));
    }

    private void fetchServerActionHistory(ActionHistoryIdType paramActionHistoryIdType, List paramList, String paramString, Completion completion) {
        HashMap<String, String> headerMap = new HashMap<>();

        // The list request is built from the id type and ids; its three trailing arguments are
        // zero.
        ActionHistoryListBuilder builder = new ActionHistoryListBuilder(this.preferences,
                this.context, this.deviceInfo, this.sdkComponents, paramActionHistoryIdType, paramList, 0, 0, 0L);
        PushActionHistoryListModel pushActionHistoryListModel = builder.build();

        if (paramString != null) {
            headerMap.put("Authorization", paramString);
        }

        EventDispatcher request = this.sdkComponents.getApi().withHeaders(headerMap).toRequest(pushActionHistoryListModel);
        // The callback's object argument is actionHistoryStore, passed after it. On success the
        // "histories" array is saved locally and converted to ActionHistory items; an empty body
        // gives NULL_RESPONSE_ERROR, and a failure gives SYNC_SERVER_ERROR.
        AsyncTask connectTask = new AsyncTask(new AsyncTask.ResponseCallback() {
            @Override
            public void onFailure(int paramInt, Object paramObject) {
                if (completion == null) {
                    AbxLog.d("completion is null", true);
                } else {
                    completion.handle(ActionHistoryError.SYNC_SERVER_ERROR.getError());
                }
            }

            @Override
            public void onSuccess(String paramString, int paramInt, Object paramObject) {
                ActionHistoryStore store = (ActionHistoryStore) paramObject;
                if (completion == null) {
                    AbxLog.d("completion is null", true);
                } else if (CommonUtils.isNullOrEmpty(paramString)) {
                    completion.handle(ActionHistoryError.NULL_RESPONSE_ERROR.getError());
                } else {
                    JSONArray histories;
                    try {
                        histories = new JSONObject(paramString).getJSONArray("histories");
                    } catch (JSONException localJSONException) {
                        AbxLog.e(localJSONException, true);
                        // An unparsable body or a missing "histories" key becomes an empty list.
                        histories = new JSONArray();
                    }
                    AbxLog.d(histories.toString(), true);
                    store.saveServerActionHistory(histories);

                    ArrayList actionHistoryList = new ArrayList();
                    for (int i = 0; i < histories.length(); i++) {
                        actionHistoryList.add(ActionHistory.fromJSONObject(histories.optJSONObject(i), true));
                    }
                    completion.handle(Success.of(actionHistoryList));
                }
            }
        }, this.actionHistoryStore);

        connectTask.start(request);

        // This cleanup sits outside the callbacks, so it runs after start returns, whether the
        // request succeeds or fails. It uses the newest server timestamp stored locally to delete
        // outdated push rows.
        Result lastServerTimeStamp;
        try {
            lastServerTimeStamp = Success.of(this.actionHistoryStore.database.getLastServerTimeStamp());
        } catch (Exception e) {
            lastServerTimeStamp = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        lastServerTimeStamp.onSuccess(o -> forwardServerTimeStamp(this, (Long) o))
                .onFailure(t -> logLastServerTimeFailure((Throwable) t));
    }

    private void saveLastServerTimeStamp(Long lastServerTimeStamp) {
        AbxLog.d("getLastServerTimeStamp : " + lastServerTimeStamp, true);
        // Unboxing requires a non-null timestamp.
        long timestamp = lastServerTimeStamp;
        try {
            this.actionHistoryStore.database.deleteOutdatedPushData(timestamp);
            Success.empty();
        } catch (Exception e) {
            ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
    }

    /**
     * Queues a local delete of one history entry, identified by key and timestamp, followed by the
     * matching remote delete.
     */
    public void deleteActionHistoryByKey(String authHeader, String eventKey, long timestamp, Completion<Result<Empty>> callback) {
        ExecutorService executor = this.actionHistoryExecutor;
        if (executor != null && !executor.isShutdown()) {
            this.actionHistoryExecutor.submit(() -> {
                this.deleteActionHistoryLocal(eventKey, timestamp, callback, authHeader);
            });
            return;
        }
        callback.handle(io.selvedex.sdk.domain.model.Error.of("actionHistoryExecutor is not available now!"));
    }

    private void deleteActionHistoryLocal(String eventKey, long timestamp, Completion callback, String authHeader) {
        Result localDeleteResult;
        try {
            this.actionHistoryStore.database.deleteActionHistory(eventKey, timestamp);
            localDeleteResult = Success.empty();
        } catch (Exception e) {
            localDeleteResult = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        // The remote delete is sent only after the local row has been removed.
        if (!localDeleteResult.isSucceeded()) {
            callback.handle(ActionHistoryError.SQLITE_QUERY_ERROR.getError());
            return;
        } else {
            ActionHistoryModel eventModel = null;

            try {
                ActionHistoryBuilder eventModelBuilder = new ActionHistoryBuilder(this.preferences, this.context, this.deviceInfo, this.sdkComponents, null, eventKey, timestamp);
                eventModel = eventModelBuilder.build();
            } catch (Exception e) {
                AbxLog.e(e, true);
                callback.handle(io.selvedex.sdk.domain.model.Error.of(e));
                return;
            }

            if (eventModel == null) {
                callback.handle(ActionHistoryError.NULL_ACTION_HISTORY_API_MODEL_ERROR.getError());
                return;
            }

            HashMap<String, String> api = new HashMap<>();
            if (authHeader != null) {
                api.put("Authorization", authHeader);
            }

            EventDispatcher eventDispatcher = this.sdkComponents.getApi().withHeaders(api).toRequest(eventModel);
            // No object is passed to this callback; each outcome reaches the caller's callback
            // once, or produces only a log line when that callback is null.
            AsyncTask asyncTask = new AsyncTask(new AsyncTask.ResponseCallback() {
                @Override
                public void onFailure(int paramInt, Object paramObject) {
                    AbxLog.w("deleteActionHistory connect failed!!", true);
                    if (callback == null) {
                        AbxLog.d("completion is null", true);
                    } else {
                        callback.handle(ActionHistoryError.DELETE_REMOTE_DB_FAIL_ERROR.getError());
                    }
                }

                @Override
                public void onSuccess(String paramString, int paramInt, Object paramObject) {
                    AbxLog.d("deleteActionHistory connect success!!", true);
                    if (callback == null) {
                        AbxLog.d("completion is null", true);
                    } else {
                        callback.handle(Success.empty());
                    }
                }
            }, null);
            asyncTask.start(eventDispatcher);
        }
    }

    /**
     * Logs one event per properties object as a single page batch. All pages share one event id,
     * one UTC time and one previous id, and the session and event order numbers are each
     * incremented once.
     */
    public void logPageEvents(String name, String category, List<JSONObject> properties) {
        if (this.eventBlocker.isEventBlocked(name, category)) {
            return;
        }

        SdkContext components = this.sdkComponents;
        Optional isBlockedOptional = Messages.get(components, components, 23).map(blocker -> isBlockedKey(category, name, (SamplingFilter) blocker));

        if (((Boolean)isBlockedOptional.orElse(Boolean.valueOf(false))).booleanValue()) {
            return;
        }

        long eventTimeMillis = System.currentTimeMillis();
        String eventId = CommonUtils.randomUUIDWithCurrentTime(eventTimeMillis);
        String eventTimeUTC = CommonUtils.getCurrentUTCInDBFormat(eventTimeMillis);

        String prevId = this.preferences.getString(DataKey.STRING_PREV_ID,  null);
        long sessionOrderNo = this.preferences.increment(DataKey.LONG_SESSION_ORDER_NO);
        long eventOrderNo = this.preferences.increment(DataKey.LONG_EVENT_ORDER_NO);

        List<EventModel> eventModelList = new ArrayList<>();

        // Pages are numbered from 1. The number is written into the caller's JSONObject as the
        // prefixed string form of "abx:page", so the input objects are changed in place.
        int pageIndex = 1;

        for (JSONObject property : properties) {
            try {
                JSONObject abxPage = new JSONObject();
                abxPage.put("abx:page", pageIndex);
                JSONObject copiedAbxPage = CommonUtils.parseValueWithDataType(abxPage, CommonUtils.FixType.PREFIX);
                property.put("abx:page", copiedAbxPage.getString("abx:page"));
            } catch (JSONException e) {
                AbxLog.e(e, true);
            }

            EventRecord eventRecord = new EventRecord(eventId, prevId, category, name, CommonUtils.getMapFromJSONObject(property), 0L, 0L, sessionOrderNo, eventOrderNo, eventTimeUTC);
            EventModel eventModel = buildEventModel(eventRecord);
            if (eventModel == null) {
                AbxLog.e("repositoryImpl::logEvent error!! eventModel is null", true);
                // A single failed build returns before anything is buffered and leaves
                // STRING_PREV_ID unchanged, although both order counters were already incremented.
                return;
            }
            eventModelList.add(eventModel);

            pageIndex++;
        }

        // An empty list still reaches bufferEventList, and STRING_PREV_ID below still becomes the
        // new event id.
        Messages.get(components, components, 24).ifPresent(eventBuffer -> bufferEventList(eventModelList, (EventBuffer) eventBuffer));

        this.preferences.putUnit(new DataItem(DataKey.STRING_PREV_ID, eventId, 5, RepositoryImpl.class.getName(),true));

        String inAppMessageKey = buildEventKey(category, name);
        InAppMessageManager inAppMessageManager = InAppMessageManager.InstanceHolder.INSTANCE;
        DfnInAppMessage inAppMessage = null;
        if (inAppMessageManager.isAvailable()) {
            Activity activity = inAppMessageManager.getActivity();
            if (CommonUtils.isNull(activity)) {
                AbxLog.d("activity is null", true);
            } else if (!CommonUtils.isNull(inAppMessageManager.sdkComponents)) {
                boolean isPortrait = inAppMessageManager.isPortrait(activity);
                InAppMessageCache viewFactory = inAppMessageManager.createMessageCache(activity);
                // Pages are checked in order, and the first one whose properties match a trigger
                // supplies the message.
                for (JSONObject property : properties) {
                    try {
                        inAppMessage = viewFactory.getInAppMessageByTrigger(inAppMessageKey, property, isPortrait);
                    } catch (Exception e) {
                        AbxLog.w(e, true);
                    }

                    if (CommonUtils.notNull(inAppMessage)) {
                        break;
                    }
                }
            } else {
                AbxLog.d("factory is null", true);
            }
        }

        if (CommonUtils.notNull(inAppMessage)) {
            InAppMessageManager.getInstance().show(inAppMessage, null, false);
        }
    }

    /**
     * Lifecycle sync applies only to end_session; other labels, or an app in the foreground or
     * active, leave it alone.
     */
    private void flushIfSessionEnded(EventRecord eventRecord, Context context) {
        if (!ConditionUtils.isForeground(context) && !this.appState.isActive.get() && eventRecord.label.equals("end_session")) {
            syncAppLifecycle();
        }
    }

    /**
     * Records a restart attempt's outcome. A repeated failure in INIT_RESTART_NOT_SYNCED returns
     * without touching any flag. Any other failure sets IS_SDK_STOPPED to false and
     * IS_SDK_STOPPED_SERVER_SYNC to true; success clears the saved init-restart datetime and sets
     * both flags to false.
     */
    public void updateRestartState(boolean paramBoolean) {
        if (ConditionUtils.getDeleteSyncState(this.preferences) == DeleteSyncState.INIT_RESTART_NOT_SYNCED && !paramBoolean) {
            AbxLog.e("Initialize restart failed again!", true);
            return;
        } else if (paramBoolean) {
            this.preferences.putUnit(new DataItem(DataKey.STRING_INIT_RESTART_EVENT_DATETIME, null, 5, RepositoryImpl.class.getName(),true));
            // Outside the NORMAL state, the ActionHistory table is created if absent and the
            // executor is replaced by a new one, restoring what resetSdk dropped and shut down.
            if (ConditionUtils.getDeleteSyncState(this.preferences) != DeleteSyncState.NORMAL) {
                try {
                    ActionHistoryDbHelper database = this.actionHistoryStore.database;
                    SQLiteDatabase writableDatabase = database.getWritableDatabase();
                    writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS ActionHistory (HistoryId TEXT UNIQUE, ActionType TEXT ,TimeStamp INT, StepId TEXT, CycleTime TEXT, Contents TEXT, CampaignRevisionNO INT, CampaignId TEXT, GroupCode TEXT, IsServerSynced INT DEFAULT 0, IsRead INT DEFAULT 0)");
                    AbxLog.d("ActionHistory Database is created", true);
                } catch (Exception e) {
                    AbxLog.e(e, true);
                }
                if (this.actionHistoryExecutor != null) {
                    this.actionHistoryExecutor.shutdown();
                }
                this.actionHistoryExecutor = Executors.newSingleThreadExecutor();
            }
        }
        // Written on every path that gets past the first check.
        this.preferences.putUnit(new DataItem(DataKey.BOOLEAN_IS_SDK_STOPPED, false, 5, RepositoryImpl.class.getName(),true));
        this.preferences.putUnit(new DataItem(DataKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC, !paramBoolean, 5, RepositoryImpl.class.getName(),true));
    }

    /**
     * Wipes local SDK state after a delete request. A repeated failure while DELETE_NOT_SYNCED
     * returns without any change. Otherwise in-app messages, the ActionHistory table, the
     * executor, the registry maps and the backing preferences are cleared, the app key and secret
     * key are kept, and the stop flags are written.
     */
    public void resetSdk(boolean isSuccess) {
        if (ConditionUtils.getDeleteSyncState(this.preferences) == DeleteSyncState.DELETE_NOT_SYNCED && !isSuccess) {
            AbxLog.e("Delete API failed again!", true);
            return;
        }

        // Read before the wipe and written back at the end, so these two values alone survive it;
        // a null is written back as null.
        String appKey = (String)this.preferences.getString(DataKey.STRING_APPKEY,  null);
        String secretKey = (String)this.preferences.getString(DataKey.STRING_SECRETKEY,  null);

        clearInAppMessages();

        try {
            ActionHistoryDbHelper database = this.actionHistoryStore.database;
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            // The table is dropped outright, so synced and unsynced rows alike are lost until
            // updateRestartState recreates an empty table.
            writableDatabase.execSQL("DROP TABLE IF EXISTS ActionHistory");
            AbxLog.d("ActionHistory Database is deleted", true);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }

        if (this.actionHistoryExecutor != null) {
            // shutdownNow drops queued tasks and interrupts running ones; until updateRestartState
            // installs a new executor, action-history calls report an Error or are skipped.
            this.actionHistoryExecutor.shutdownNow();
        }

        DataRegistry registry = this.preferences;
        // The registry's maps are replaced rather than cleared, and the cast below expects its
        // storage to be a PreferenceStorage.
        registry.units = new ConcurrentHashMap<>();
        registry.listeners = new HashMap<>();
        ((PreferenceStorage) registry.storage).preferences.edit().clear().apply();
        this.connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");

        if (this.networkCallback != null) {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
        }

        // IS_SDK_STOPPED is true after any reset; IS_SDK_STOPPED_SERVER_SYNC records whether the
        // delete reached the server.
        this.preferences.putUnit(new DataItem(DataKey.BOOLEAN_IS_SDK_STOPPED, true, 5, RepositoryImpl.class.getName(),true));
        this.preferences.putUnit(new DataItem(DataKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC, isSuccess, 5, RepositoryImpl.class.getName(),true));

        this.preferences.putUnit(new DataItem(DataKey.STRING_APPKEY, appKey, 5, RepositoryImpl.class.getName(),true));
        this.preferences.putUnit(new DataItem(DataKey.STRING_SECRETKEY, secretKey, 5, RepositoryImpl.class.getName(),true));
    }

    public static Boolean alwaysFalse() {
        return Boolean.FALSE;
    }

    /**
     * An absent value reads as -1.
     */
    public static Integer getFetchModeValue(DataRegistry sharedPreferences) {
        return (Integer)sharedPreferences.getInt(DataKey.INT_IN_APP_MESSAGE_FETCH_MODE_VALUE, -1);
    }

    /**
     * Reached through refreshUserData.
     */
    public static void notifyUpdated(UserPropertyManager userPropertyManager) {
        userPropertyManager.clear();
    }

    /**
     * getAndSet stores applyCommand's answer for updateUserProperties to return.
     */
    public static void applyUserProperties(AtomicBoolean result, SdkEvent userProperties, UserPropertyManager userPropertyManager) {
        result.getAndSet(userPropertyManager.applyCommand(userProperties));
    }

    /**
     * Example: category "abx" and name "login" are checked under the key "abx:login".
     */
    public static Boolean isBlockedKey(String category, String name, SamplingFilter eventBlocker) {
        return eventBlocker.isBlockedBySampling(category + ":" + name);
    }

    /**
     * isEventBlocked, isEventBlockedResult and checkEventBlocked share the same body: each
     * resolves the record's key through the filter and then tests it for sampling.
     */
    public static Boolean isEventBlocked(EventRecord eventRecord, SamplingFilter eventBlocker) {
        return eventBlocker.isBlockedBySampling(eventBlocker.resolveEventKey(eventRecord));
    }

    public static Boolean isEventBlockedResult(EventRecord eventRecord, SamplingFilter eventBlocker) {
        return eventBlocker.isBlockedBySampling(eventBlocker.resolveEventKey(eventRecord));
    }

    public static Boolean checkEventBlocked(EventRecord eventRecord, SamplingFilter eventBlocker) {
        return eventBlocker.isBlockedBySampling(eventBlocker.resolveEventKey(eventRecord));
    }

    public static void flushEventBuffer(Completion completion, EventBuffer eventBuffer) {
        eventBuffer.flush(completion);
    }

    /**
     * No completion is passed, so logEvent receives no delivery result.
     */
    public static void bufferEvent(EventModel eventModel, EventBuffer eventBuffer) {
        eventBuffer.buffer(eventModel, null);
    }

    /**
     * Adds events to the buffer in groups of bufferSize and calls flush after each group. Example:
     * 7 events with bufferSize 3 give groupCount 3 and tailSize 1, so groups of 3, 3 and 1; with 6
     * events the last group adds nothing but still flushes. bufferSize must be positive, because
     * zero makes the division throw ArithmeticException.
     */
    public static void bufferEventList(List list, EventBuffer eventBuffer) {
        LinkedList<EventModel> bufferedEvents = new LinkedList<>();

        int bufferSize = eventBuffer.config.bufferSize;
        int groupCount = list.size() / bufferSize + 1;
        int tailSize = list.size() % bufferSize;

        for (int i = 0; i < groupCount; i++) {
            if (i == groupCount - 1) {
                for (int j = 0; j < tailSize; j++) {
                    EventModel eventModel = (EventModel) list.get(i * bufferSize + j);
                    bufferedEvents.add(eventModel);
                    eventBuffer.add(eventModel);
                }
            } else {
                for (int j = 0; j < bufferSize; j++) {
                    EventModel eventModel = (EventModel) list.get(i * bufferSize + j);
                    bufferedEvents.add(eventModel);
                    eventBuffer.add(eventModel);
                }
            }
            eventBuffer.flush(bufferedEvents, null);
        }
    }

    public static void logClearSuccess(Empty empty) {
        AbxLog.d("clearAllActionHistoryInLocalDB onSuccess!", true);
    }

    public static void logClearFailure(Throwable paramThrowable) {
        AbxLog.d("clearAllActionHistoryInLocalDB onFailure: " + paramThrowable.getMessage(), true);
    }

    public static void logDeleteActionSuccess(Response response) {
        AbxLog.d("deleteAllActionHistory connect success!!", true);
    }

    public static void logDeleteActionFailure(Throwable throwable) {
        AbxLog.d("deleteAllActionHistory connect failed!!", true);
    }

    public static void logLastServerTimeFailure(Throwable throwable) {
        AbxLog.d("getLastServerTimeStamp failed!", true);
    }

    /**
     * Each forward helper only calls the matching private method on the given instance; the
     * lambdas above use them as result handlers and executor tasks.
     */
    public static void forwardRestartFailure(RepositoryImpl repositoryImpl, Throwable paramThrowable) {
        repositoryImpl.onRestartFailure(paramThrowable);
    }

    public static void forwardSessionEnd(RepositoryImpl repositoryImpl, EventRecord eventRecord, Context context) {
        repositoryImpl.flushIfSessionEnded(eventRecord, context);
    }

    public static void forwardClearActionHistory(RepositoryImpl repositoryImpl) {
        repositoryImpl.clearAllActionHistoryInLocalDB();
    }

    public static void forwardRestartSuccess(RepositoryImpl repositoryImpl, Response response) {
        repositoryImpl.onRestartSuccess(response);
    }

    public static void forwardSyncActionHistory(RepositoryImpl repositoryImpl, Completion completion, ActionHistoryIdType actionHistoryIdType, String aString) {
        repositoryImpl.syncActionHistory(completion, actionHistoryIdType, aString);
    }

    public static void forwardPushNotification(RepositoryImpl repositoryImpl, String showPushNotification) {
        repositoryImpl.showPushNotification(showPushNotification);
    }

    public static void forwardServerTimeStamp(RepositoryImpl repositoryImpl, Long paramLong) {
        repositoryImpl.saveLastServerTimeStamp(paramLong);
    }

    public static void forwardDeleteActionHistory(RepositoryImpl repositoryImpl, Completion completion, List ids) {
        repositoryImpl.fetchActionHistoryByIdsLocal(completion, ids);
    }

    public static void forwardDeleteUser(RepositoryImpl repositoryImpl, Response paramResponse) {
        repositoryImpl.onDeleteUserSuccess(paramResponse);
    }

    public static void forwardDeleteUserFailure(RepositoryImpl repositoryImpl, Throwable throwable) {
        repositoryImpl.onDeleteUserFailure(throwable);
    }

    public static void forwardClearSyncedActionHistory(RepositoryImpl repositoryImpl, Completion completion) {
        repositoryImpl.clearSyncedActionHistory(completion);
    }
}
