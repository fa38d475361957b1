/*
 * Routes most SDK calls through a command queue: each entry point wraps a Command and its
 * arguments in a Task. submit either hands the Task to the executor at once or parks it until
 * INITIALIZE has been submitted, the install referrer is recorded and an ON_RESUME has been
 * released. drainQueues releases parked work in a fixed order: the ON_RESUME task first, then the
 * other queued commands, then messages saved in retryQueue after throwing NotSupportedException.
 * On the executor, Task.dispatch forwards each command to the current abxContext. The controller
 * swaps abxContext between InitializingState, SelvedexApi and DisabledSdk as initialization,
 * pause, stop, GDPR and restart events occur. warmUp registers the registry listeners that react
 * to those events.
 */
package io.selvedex.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.builder.ErasureRequestBuilder;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.config2.ApiOptions;
import io.selvedex.sdk.core.CoreConfig;
import io.selvedex.sdk.core.Logger;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data.SdkVersion;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.data2.GdprRequestCallback;
import io.selvedex.sdk.data2.RepositoryImpl;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DeleteSyncState;
import io.selvedex.sdk.domain.model.DfnInAppMessageFetchMode;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.ErasureRequest;
import io.selvedex.sdk.domain.model.PropertySnapshot;
import io.selvedex.sdk.domain.model.SdkEvent;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.exception.NotSupportedException;
import io.selvedex.sdk.network.AsyncTask;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.task.CompletionTask;
import io.selvedex.sdk.utils.CommonUtils;
import callback.ResultCallback;
import com.android.installreferrer.api.InstallReferrerClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkController implements SettingsProvider {
    /**
     * Also serves as the repository for GDPR requests, since the GDPR_FORGET_ME case casts it to
     * RepositoryImpl; disableSdk does nothing while it is null.
     */
    public ApiOptions eventSink;
    public Logger logger;
    /**
     * Shared component container. disableSdk clears its parts and changeAbxContext mirrors the
     * active SdkApi into it, while several entry points log and return early when it is null.
     */
    public io.selvedex.sdk.core.SdkContext sdkContext;
    public CoreConfig coreConfig;

    /**
     * Holds the persisted stop, pause, GDPR, key and SDK version values that gate the restore,
     * delete and restart decisions; warmUp attaches the change listeners to it.
     */
    public DataRegistry dataRegistry;

    /**
     * Runs every Task; submit replaces it with a new single-thread executor if it has been shut
     * down.
     */
    public ExecutorService executor;
    /**
     * Holds ON_RESUME tasks that arrive before resumed is set; drainQueues submits only its oldest
     * entry and discards the others.
     */
    public Queue<Task> onResumeQueue;
    /**
     * Holds every other command that arrives before resumed is set, except ON_PAUSE, which is
     * dropped instead; it is drained only once resumed is true.
     */
    public Queue<Task> etcQueue;
    /**
     * Messages whose dispatch threw NotSupportedException; they are resubmitted after etcQueue on
     * the next drain that finds resumed true.
     */
    public Queue<Message> retryQueue;

    /**
     * The SdkApi that receives every dispatched command; changeAbxContext and the
     * CHANGE_ABX_CONTEXT case replace it.
     */
    public SdkApi abxContext;

    /**
     * Set as soon as INITIALIZE is handed to the executor, not when initialization finishes; once
     * true, five commands bypass the queues in submit and drainQueues may proceed.
     */
    public boolean initialized = false;
    /**
     * True from the first released ON_RESUME until ON_PAUSE runs; while true, submit sends every
     * command straight to the executor.
     */
    public boolean resumed = false;
    /**
     * Keeps a second DELETE_USER_DATA_AND_STOP_SDK from calling the delete API while one is
     * pending; forSdkStopped clears it when that call completes.
     */
    public boolean deleteInProgress = false;
    /**
     * Keeps a second RESTART_SDK from calling the restart API while one is pending;
     * onRestartCompleted clears it.
     */
    public boolean restartInProgress = false;

    /**
     * Only queues INITIALIZE; the INITIALIZE case in dispatch reads the arguments by position as
     * context, app key and secret key.
     */
    public void initialize(Context ctx, String appKey, String secretKey) {
        submit(Command.INITIALIZE, ctx, appKey, secretKey);
    }

    /**
     * The flag is set on the calling thread before queuing. It assumes sdkContext is not null, and it
     * throws otherwise.
     */
    public void onResume(Activity activity) {
        sdkContext.activityState.resumeFlag.set(true);
        submit(Command.ON_RESUME, activity);
    }

    /**
     * Updates the controller's and sdkContext's SdkApi together so the two references match. It
     * refuses a context of the same class as the current one, so a second disableSdk keeps the
     * first DisabledSdk and its reason.
     */
    public void changeAbxContext(SdkApi context) {
        if(null == abxContext || null == sdkContext) {
            AbxLog.d("controller.changeABXContext is called before controller.startcontroller", true);
            return;
        }
        // A null argument throws a NullPointerException here.
        if(abxContext.getClass() == context.getClass()) {
            AbxLog.d("Same ABXContext! : " + abxContext.getClass().getName() + ", Cannot change ABXContext!", true);
            return;
        }
        this.abxContext = context;
        sdkContext.abxContext = context;
    }

    /**
     * Once initialized this bypasses the queues; before that it waits in etcQueue like other
     * commands.
     */
    public void requestInstallReferrer() {
        submit(Command.REQUEST_INSTALL_REFERRER);
    }

    /**
     * When the SDK is not yet resumed, submit clears the record's id and timestamp so that
     * drainQueues restamps it when the record is released.
     */
    public void logEvent(EventRecord eventRecord) {
        submit(Command.LOG_EVENT, eventRecord);
    }

    @Override
    public DataRegistry getDataRegistry() {
        return dataRegistry;
    }

    /** Schedules the command of the given name. */
    @Override
    public TaskScheduler getTaskScheduler() {
        // Command.valueOf throws IllegalArgumentException for a name that matches no constant, so
        // callers must pass an exact Command name.
        return name -> submit(Command.valueOf(name));
    }

    /**
     * This throws when the context is missing, as opposed to sdkContext being null, which gives
     * false.
     */
    public final boolean isInstallReferrerCompleted() {
        if(CommonUtils.isNull(sdkContext)) {
            return false;
        }
        Context context = sdkContext.context;
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        InstallReferrerClient.newBuilder(context);
        // Reads the flag through sdkContext.dataRegistry rather than this controller's
        // dataRegistry field; drainQueues releases nothing until this returns true.
        return sdkContext.dataRegistry.getBooleanOrDefault(DataKey.BOOLEAN_IS_INSTALL_REFERRER_COMPLETED, false);
    }

    /**
     * Never throws: a missing sdkContext or any exception from the property manager yields an
     * empty snapshot built from a null first argument and an empty map.
     */
    public PropertySnapshot getCurrentUserPropertyModel() {
        try {
            if (sdkContext == null) {
                AbxLog.d("controller.getCurrentUserPropertyModel is called before controller.startcontroller", true);
                return new PropertySnapshot(null, new HashMap<>());
            }
            return sdkContext.userPropertyManager.getSnapshot();
        } catch (Exception e) {
            AbxLog.e(e, true);
        }

        return new PropertySnapshot(null, new HashMap<>());
    }

    /**
     * Listener for the all-stop key; only a stored long value of exactly 1 disables the SDK, and
     * any other value is ignored without re-enabling anything.
     */
    private void onAllStopChanged(DataItem old, DataItem changed) {
        try {
            if(1 == changed.getLongValue()) {
                disableSdk("Selvedex All Stop");
            }
        } catch (DataItem.DataItemException e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * Listener for the in-app fetch mode; a first write, which has no old item, never triggers a
     * cleanup.
     */
    private void onInAppFetchModeChanged(DataItem old, DataItem changed) {
        if (old == null) {
            return;
        }

        try {
            DfnInAppMessageFetchMode oldMode = DfnInAppMessageFetchMode.fromInteger(old.getIntValue());
            DfnInAppMessageFetchMode newMode = DfnInAppMessageFetchMode.fromInteger(changed.getIntValue());
            // Compares the enum modes that fromInteger returns rather than the raw integers. The
            // cleanup runs as a queued command, so before resume it waits in etcQueue like other
            // commands.
            if (oldMode != newMode) {
                // delete all in-app message db contents
                submit(Command.DELETE_ALL_IN_APP_MESSAGE_DB_CONTENTS);
            }
        } catch (DataItem.DataItemException e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * Listener for the stored SDK version; a call with no old item leaves the in-app settings
     * alone.
     */
    private void onSdkVersionChanged(DataItem old, DataItem changed) {
        if (old == null) {
            return;
        }

        try {

            if (SdkVersion.compare(old.getStringValue(), "2.3.0.0") >= 0) {
                return;
            }

            AbxLog.d("SDKVersion changed, oldValue : " + old.getStringValue() + ", newValue : " + changed.getStringValue(), true);

            // reset the in-app message settings when coming from a version below 2.3.0.0
            dataRegistry.putUnit(
                    new DataItem(DataKey.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY,
                            0,
                            5,
                            SdkController.class.getName(),
                            true
                    )
            );

            dataRegistry.putUnit(
                    new DataItem(DataKey.STRING_IN_APP_MESSAGE_CHECKSUM,
                            null,
                            5,
                            SdkController.class.getName(),
                            true
                    )
            );

        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * Shared listener for the four last-id keys; it ignores the values passed in and only persists
     * the registry when the registry reports unsaved changes.
     */
    private void onDataRegistryUpdated(DataItem old, DataItem changed) {
        dataRegistry.saveIfDirty();
    }

    /**
     * Listener for the pause key. On a value of 1 it runs a CompletionTask over eventSink before
     * disabling, whereas the all-stop listener disables without it.
     */
    private void onPauseChanged(DataItem old, DataItem changed) {
        try {
            if(1 == changed.getLongValue()) {
                new CompletionTask(eventSink).execute();
                disableSdk("Selvedex Pause");
            }
        } catch (DataItem.DataItemException e) {
            AbxLog.e(e, true);
        }
    }

    // switches to the disabled context and clears the in-memory state of the components
    @SuppressWarnings("all")
    public void disableSdk(String reason) {
        // Both fields are needed because the DisabledSdk below is built from them.
        if (sdkContext == null || eventSink == null) {
            AbxLog.d("controller.disableSDK is called before controller.startcontroller", true);
            return;
        }

        // If the current context is already a DisabledSdk, changeAbxContext refuses the switch and
        // the earlier reason stays; the clearing below runs in either case.
        changeAbxContext(new DisabledSdk(reason, sdkContext, eventSink));
        SdkContext context = sdkContext;
        // Each component is cleared only if present, so a partly built sdkContext does not stop
        // the rest of the cleanup.
        if(CommonUtils.notNull(context.userPropertyManager)) context.userPropertyManager.clear();
        if(CommonUtils.notNull(context.eventBuffer)) context.eventBuffer.events.clear();
        if(CommonUtils.notNull(context.sessionState)) {
            // The cast selects the String overload of setId for the null argument.
            context.sessionState.setId((String) null);
            context.sessionState.setData(null);
            context.sessionState.setTimestamp(0L);
            context.sessionState.entries.clear();
        }
        if(CommonUtils.notNull(context.eventStore)) context.eventStore.cache.clear();
        if(CommonUtils.notNull(context.staticComponent)) context.staticComponent.getClass();
        if(CommonUtils.notNull(context.passiveComponent)) context.passiveComponent.getClass();
        if(CommonUtils.notNull(context.messageComponent)) context.messageComponent.reset();
        if(CommonUtils.notNull(context.batchState)) {
            context.batchState.items.clear();
            // persist is called after the list is cleared, so whatever it stores reflects the
            // empty list.
            context.batchState.persist();
        }
        if(CommonUtils.notNull(context.cacheState)) {
            context.cacheState.reset();
            context.cacheState.entries.clear();
        }

        // Restore applies only to the narrow case that shouldRestoreUser checks: a listed legacy
        // version, forget-me set, no stored user id, and no pause, all-stop or stop.
        if(shouldRestoreUser()) {
            AbxLog.d("restoreUser", true);
            DataRegistry dataRegistry = this.dataRegistry;
            if (dataRegistry == null) {
                AbxLog.d("dataRegistry is null", true);
                return;
            }
            // reset the forget me and stop flags
            dataRegistry.putUnit(new DataItem(DataKey.LONG_GDPR_FORGETME,
                    0L, 5, SdkController.class.getName(), true));
            dataRegistry.putUnit(new DataItem(DataKey.LONG_GDPR_FORGETME_SERVER_SYNC,
                    0L, 5, SdkController.class.getName(), true));
            dataRegistry.putUnit(new DataItem(DataKey.BOOLEAN_IS_SDK_STOPPED,
                    Boolean.FALSE, 5, SdkController.class.getName(), true));
            dataRegistry.putUnit(new DataItem(DataKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC,
                    Boolean.FALSE, 5, SdkController.class.getName(), true));

            // The last first-open id is cleared only when no previous daily first-open date is
            // stored; otherwise it is kept.
            String firstOpenId = dataRegistry.getString(DataKey.STRING_DAILY_FIRST_OPEN_PREV_DATE, null);
            // firstopen id 초기화
            if (CommonUtils.isNullOrEmpty(firstOpenId)) {
                dataRegistry.putUnit(new DataItem(DataKey.STRING_LAST_FIRSTOPEN_ID,
                        null, 5, SdkController.class.getName(), true));
            }

            try {
                // The context was just switched to DisabledSdk, so this restarts through
                // InitializingState.
                onRestartCompleted();
            } catch (Exception exception) {
                AbxLog.e(exception, true);
            }
        }
    }

    /** Records the "forget me" choice, then sends the erasure request. */
    public void requestGdprForgetMe() {
        // The flag is written on the calling thread before the command is queued, so it is stored
        // even while the command waits; the dispatch then checks this flag and the sync flag to
        // decide whether to send anything.
        dataRegistry.putUnit(new DataItem(DataKey.LONG_GDPR_FORGETME, 1L, 5, SdkController.class.getName(), true));
        submit(Command.GDPR_FORGET_ME);
    }

    public boolean shouldRestoreUser() {
        if (dataRegistry == null) {
            AbxLog.d("dataRegistry is null", true);
            return false;
        }

        String userId = dataRegistry.getString(DataKey.STRING_DFN_ID, null);
        if (!CommonUtils.isNullOrEmpty(userId)) {
            return false;
        }

        // Passes an empty callback, whereas the delete and restart cases pass requestGdprForgetMe
        // to the same check.
        if (!ConditionUtils.isGdprForgetMe(dataRegistry, () -> {})) {
            return false;
        }

        String sdkVersion = dataRegistry.getString(DataKey.STRING_SDK_VERSION, null);
        boolean legacyVersion = isLegacyVersion(sdkVersion);
        if (!legacyVersion) {
            return false;
        }

        if (ConditionUtils.isSelvedexPauseOrAllStop(dataRegistry)) {
            return false;
        }

        return !ConditionUtils.isSdkStopped(dataRegistry);
    }

    /**
     * Exact string match against three versions. null and any other string, including other
     * 2.3.1.x values, return false.
     */
    public final boolean isLegacyVersion(String version) {
        if ("2.3.1.6".equals(version)) {
            return true;
        }
        if ("2.3.1.7".equals(version)) {
            return true;
        }
        return "2.3.1.8".equals(version);
    }

    /**
     * Runs as the completion of a restart and directly from the restore path in disableSdk. It
     * clears restartInProgress first, even when it then returns early, and reinitializes only when
     * the current context is a DisabledSdk.
     */
    public void onRestartCompleted() {
        restartInProgress = false;
        if (abxContext == null || sdkContext == null || dataRegistry == null) {
            AbxLog.d("controller.onRestartCompleted is called before controller.startcontroller", true);
            return;
        }
        if (abxContext instanceof DisabledSdk) {
            // The switch must come before initialize, because the INITIALIZE case calls
            // initWithContext on whatever abxContext holds when that case runs.
            changeAbxContext(new InitializingState(sdkContext, eventSink));
            Context context;
            try {
                context = sdkContext.context;
            } catch (Exception e) {
                AbxLog.d(Arrays.toString(e.getStackTrace()), true);
                context = null;
            }
            // The app and secret keys are read back from the registry; when a key is absent, null
            // is passed on.
            initialize(context,
                    dataRegistry.getString(DataKey.STRING_APPKEY, null),
                    dataRegistry.getString(DataKey.STRING_SECRETKEY, null));
            sdkContext.activityState.restartFlag.set(false);
            // Passes a null activity, which the ON_RESUME case forwards to onActivityStarted. The
            // call also sets the resume flag, and queued work drains once ON_RESUME runs.
            onResume(null);
        }
    }

    /**
     * notifyEnabled is set before any listener is added. Each listener receives the old and new
     * DataItem, and the version and fetch-mode listeners ignore calls whose old item is null.
     */
    public void warmUp() {
        dataRegistry.notifyEnabled = true;

        dataRegistry.addListener(DataKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, (old, changed) -> {
            onPauseChanged(old, changed);
        });

        dataRegistry.addListener(DataKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, (old, changed) -> {
            onAllStopChanged(old, changed);
        });

        List<DataKey> keys = Arrays.asList(
                DataKey.STRING_LAST_FIRSTOPEN_ID,
                DataKey.STRING_LAST_DEEPLINK_ID,
                DataKey.STRING_LAST_OPEN_ID,
                DataKey.STRING_DFN_ID);
        for (DataKey key : keys) {
            dataRegistry.addListener(key, (old, changed) -> onDataRegistryUpdated(old, changed));
        }

        dataRegistry.addListener(DataKey.STRING_SDK_VERSION, (old, changed) -> {
            onSdkVersionChanged(old, changed);
        });

        dataRegistry.addListener(DataKey.INT_IN_APP_MESSAGE_FETCH_MODE_VALUE, (old, changed) ->{
            onInAppFetchModeChanged(old, changed);
        });

    }

    /**
     * Releases queued work only when all three checks pass: the queues exist, the install referrer
     * is completed, and INITIALIZE has been submitted. submitTask calls this method again after
     * each submission. Because every item is polled before it is submitted, the nested call picks
     * up the remaining items, so tasks still reach the executor in queue order.
     */
    public void drainQueues() {

        if(CommonUtils.isNull(onResumeQueue)) {
            AbxLog.d("onResumeQueue is null", true);
            return;
        }

        // isInstallReferrerCompleted throws when sdkContext holds no Android context, and that
        // exception passes out of drainQueues to its caller.
        if(!isInstallReferrerCompleted()) {
            AbxLog.d("installReferrer is not completed", true);
            return;
        }

        if(!initialized) {
            AbxLog.d("initialize is not completed", true);
            return;
        }

        // Only the head of onResumeQueue is submitted and the rest are cleared before it, so the
        // drain that submitTask runs again finds no second one. Setting resumed here, before the
        // task runs, lets etcQueue drain in the same call.
        if (!onResumeQueue.isEmpty()) {
            Task each = onResumeQueue.poll();
            resumed = true;
            onResumeQueue.clear();
            if (each != null) {
                submitTask(executor, each);
            }
        }

        if(CommonUtils.isNull(etcQueue)) {
            AbxLog.d("etcQueue is null", true);
            return;
        }

        if (resumed) {
            // Records whose id and timestamp were both cleared by submit get fresh values here.
            // Example: a LOG_EVENT queued at 10:00 and released at 10:05 is stamped with the 10:05
            // time, and the id and the timestamp are both derived from that same now value.
            while (!etcQueue.isEmpty()) {
                Task each = etcQueue.poll();
                if (each != null) {
                    if (each.message.type == Command.LOG_EVENT) {
                        EventRecord eventRecord = (EventRecord) each.message.args[0];
                        if (eventRecord.eventId == null && eventRecord.createdAtUtc == null) {
                            long now = System.currentTimeMillis();
                            eventRecord.eventId = CommonUtils.randomUUIDWithCurrentTime(now);
                            eventRecord.createdAtUtc = CommonUtils.getCurrentUTCInDBFormat(now);
                            // The fields were set on the same record object, so this only rebuilds
                            // the Task around it.
                            each = new Task(each.message.type, eventRecord);
                        }
                    }
                    submitTask(executor, each);
                }
            }

            // Retried messages go after etcQueue, so commands that were only waiting are submitted
            // before those that failed with NotSupportedException.
            while (!retryQueue.isEmpty()) {
                Message each = retryQueue.poll();
                if (each != null) {
                    submitTask(executor, new Task(each.type, each.args));
                }
            }

            return;
        }

        AbxLog.d("onResume is not completed", true);
    }

    /**
     * The order of the checks decides the path. Missing queues or a missing executor drop the
     * command; once initialized, five commands bypass the queues; once resumed, every command is
     * submitted at once. Otherwise INITIALIZE is submitted, ON_RESUME and other commands are
     * queued, and ON_PAUSE is dropped. Every path except the first check ends in a drain, either
     * at the end of this method or inside submitTask.
     */
    public final void submit(Command command, Object... args) {
        if (executor == null || etcQueue == null || onResumeQueue == null) {
            AbxLog.d("controller.submit is called before controller.startcontroller", true);
            return;
        }
        // A shut-down executor is replaced with a single-thread one, which is kept for later
        // calls, so commands submitted after shutdown still run.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (initialized && command == Command.REQUEST_INSTALL_REFERRER) {
            submitTask(executor, new Task(command, args));
            return;
        }
        if (initialized && command == Command.RUN_IN_BACKGROUND_WITHOUT_ORDER) {
            submitTask(executor, new Task(command, args));
            return;
        }
        if (initialized && command == Command.RESTART_SDK) {
            submitTask(executor, new Task(command, args));
            return;
        }
        if (initialized && command == Command.DELETE_USER_DATA_AND_STOP_SDK) {
            submitTask(executor, new Task(command, args));
            return;
        }
        if (initialized && command == Command.INSERT_PUSH_DATA) {
            submitTask(executor, new Task(command, args));
            return;
        }

        if (resumed) {
            submitTask(executor, new Task(command, args));
            return;
        }

        // initialized is set only after submitTask returns, so the drain inside submitTask still
        // sees false and releases nothing; the drain at the end of this method is the first that
        // can.
        if (command == Command.INITIALIZE) {
            submitTask(executor, new Task(command, args));
            initialized = true;
        } else if (command == Command.ON_RESUME) {
            onResumeQueue.offer(new Task(command, args));
            AbxLog.d(command.toString() + " is queued", true);
        } else if (!command.equals(Command.ON_PAUSE)) {

            //logEvent 지연시, 발생 시간 등을 재설정 하기위한 로직
            if(command == Command.LOG_EVENT) {
                // The id and timestamp are cleared on the record itself, so any other holder of
                // the same record sees null until drainQueues restamps it.
                EventRecord eventRecord = (EventRecord) args[0];
                if(null != eventRecord) {
                    eventRecord.eventId = null;
                    eventRecord.createdAtUtc = null;
                    args = new Object[]{eventRecord};
                }
            }

            etcQueue.offer(new Task(command, args));
            AbxLog.d(command.toString() + " is queued", true);
        }

        drainQueues();
    }

    /**
     * Holder for a command and its positional arguments; retryQueue stores these so a failed
     * command can be rebuilt into a new Task. The args array is stored as passed.
     */
    public static class Message {
        public Command type;
        public Object[] args;

        public Message(Command type, Object... args) {
            this.type = type;
            this.args = args;
        }
    }

    /**
     * An inner class, so each Task reads and writes the controller's abxContext, flags and queues
     * when it runs on the executor.
     */
    public class Task implements Runnable {

        public Message message;

        public Task(Command type, Object... args) {
            message = new Message(type, args);
        }

        /**
         * The four run helpers ignore their first argument and run the callback only when it is
         * non-null.
         */
        private void runOnSuccess(Empty unit, Runnable onSuccess) {
            if (onSuccess != null) {
                onSuccess.run();
            }
        }

        private void runOnEmptySuccess(Empty unit, Runnable onSuccess) {
            if (onSuccess != null) {
                onSuccess.run();
            }
        }

        private void runOnError(Throwable throwable, Runnable onError) {
            if (onError != null) {
                onError.run();
            }
        }

        private void runOnFailure(Throwable throwable, Runnable onFailure) {
            if (onFailure != null) {
                onFailure.run();
            }
        }

        /**
         * Completion of a delete request. It runs after both success and failure, so the
         * in-progress flag is cleared and the SDK is disabled in either case.
         */
        private void forSdkStopped() {
            deleteInProgress = false;
            disableSdk("SDK STOPPED");
        }

        /**
         * A null message only resets the context. NotSupportedException saves the message to
         * retryQueue for a later drain; any other exception, including one raised while saving the
         * retry, is logged and the message is dropped.
         */
        @Override
        public void run() {
            try {
                if (message == null) {
                    abxContext.reset();
                    return;
                }

                try {
                    dispatch(message);
                } catch (NotSupportedException nse) {
                    AbxLog.w(message.type + "\n" + String.format("초기화전에 호출되었습니다. 하지만 초기화 이후 안전하게 처리됩니다. 메시지 : %s", nse.toString()), true);
                    if (message != null) {
                        retryQueue.offer(message);
                        AbxLog.d(message.type.toString() + " is queued", true);
                    }
                }
            } catch (Exception e) {
                AbxLog.e(String.format("메시지를 처리하는 도중 에러가 발생했습니다. 해당 메시지는 무시합니다. 메시지 : %s", message.type.toString()), e, true);
            }
        }

        @SuppressWarnings("unchecked")
        public final void dispatch(Message message) {
            switch (message.type) {
                // Unlike changeAbxContext, this replaces only the controller's field, leaves
                // sdkContext.abxContext as it was, and skips the same-class check.
                case CHANGE_ABX_CONTEXT: {
                    SdkApi context = (SdkApi) message.args[0];
                    abxContext = context;
                    break;
                }
                case INITIALIZE: {
                    Object[] args = message.args;
                    Context context = (Context) args[0];
                    String appKey = (String) args[1];
                    String secretKey = (String) args[2];
                    // Success switches to SelvedexApi and failure disables the SDK. In both cases
                    // onComplete asks for the referrer if it is still missing and drains the
                    // queues held back during initialize.
                    abxContext.initWithContext(context, appKey, secretKey)
                            .onSuccess(this::postStatus)
                            .onFailure(this::handleError)
                            .onComplete(() -> {
                                if (!isInstallReferrerCompleted()) {
                                    submit(Command.REQUEST_INSTALL_REFERRER);
                                }

                                drainQueues();
                            });

                    break;
                }
                case REQUEST_INSTALL_REFERRER: {
                    abxContext.fetchInstallReferrer();
                    break;
                }
                case SAVE_USER_PROPERTY: {
                    SdkEvent t = (SdkEvent) message.args[0];
                    abxContext.handleEvent(t);
                    break;
                }
                case SAVE_USER_PROPERTY_WITHOUT_EVENT: {
                    SdkEvent t = (SdkEvent) message.args[0];
                    abxContext.checkReady(t);
                    break;
                }
                case CLEAR_USER_PROPERTY: {
                    abxContext.flush();
                    break;
                }
                case GET_USER_ID: {
                    Completion completion = (Completion) message.args[0];
                    abxContext.getDeviceId(completion);
                    break;
                }
                case LOGIN: {
                    Object[] args = message.args;
                    String userId = (String) args[0];
                    // The completion is optional and is read only when exactly two arguments are
                    // passed.
                    Completion completion = args.length == 2 ? (Completion) args[1] : null;
                    abxContext.requestResponse(userId, completion);
                    break;
                }
                case LOGOUT: {
                    Object[] args = message.args;
                    // The completion is optional and is read only when exactly one argument is
                    // passed.
                    Completion completion = args.length == 1 ? (Completion) args[0] : null;
                    abxContext.fetchResponse(completion);
                    break;
                }
                case LOG_EVENT: {
                    EventRecord eventRecord = (EventRecord) message.args[0];
                    abxContext.updateState(eventRecord);
                    break;
                }
                case LOG_SAME_EVENT_WITH_PAGING: {
                    Object[] args = message.args;
                    String eventName = (String) args[0];
                    String group = (String) args[1];
                    List eventList = (List) args[2];
                    abxContext.sendEvents(eventName, group, eventList);
                    break;
                }
                case FLUSH_ALL_EVENTS: {
                    Completion completion = (Completion) message.args[0];
                    abxContext.enable(completion);
                    break;
                }
                // Setting resumed and draining here lets commands held in etcQueue and retryQueue
                // follow the resume.
                case ON_RESUME: {
                    Activity activity = (Activity) message.args[0];
                    abxContext.onActivityStarted(activity);
                    resumed = true;
                    drainQueues();
                    break;
                }
                // After this, submit sends commands to etcQueue again until the next ON_RESUME is
                // released.
                case ON_PAUSE: {
                    abxContext.shutdown();
                    resumed = false;
                    break;
                }
                case DEEPLINK: {
                    Activity activity = (Activity) message.args[0];
                    abxContext.onActivityStopped(activity);
                    break;
                }
                case DEEPLINK_WITH_INTENT: {
                    Intent intent = (Intent) message.args[0];
                    abxContext.handleIntent(intent);
                    break;
                }
                // Returns without sending or disabling only when forget-me is already recorded and
                // synced. Otherwise the erasure request is sent and the SDK is disabled, even if
                // building or sending the request throws.
                case GDPR_FORGET_ME: {
                    if (ConditionUtils.isGdprForgetMe(dataRegistry, () -> {})) {
                        AbxLog.i("Set GDPR Sync set:: " + ConditionUtils.isGdprSynced(dataRegistry), true);
                        if (ConditionUtils.isGdprSynced(dataRegistry)) {
                            AbxLog.i("Set GDPR is already set the 'true'", true);
                            return;
                        }
                    }

                    // eventSink must be a RepositoryImpl. Any other type throws ClassCastException
                    // here, outside the try, and run logs the error and drops the message without
                    // disabling.
                    RepositoryImpl repository = (RepositoryImpl) eventSink;
                    try {
                        GdprRequestCallback callback = new GdprRequestCallback(repository);
                        DataRegistry preferences = repository.preferences;
                        AsyncTask requestTask = new AsyncTask<>(callback, preferences);
                        DataRegistry notifications = repository.preferences;
                        ErasureRequest erasureRequest = new ErasureRequestBuilder(
                                notifications)
                                .buildErasureRequest();
                        // sdkComponents must be an SdkContext for this cast to succeed; if it is
                        // not, the catch below logs the error and the SDK is still disabled.
                        requestTask.execute(((SdkContext) repository.sdkComponents).getApi().toRequest(erasureRequest), false);
                    } catch (Exception e) {
                        AbxLog.e("GDPR Request Error: ", e, true);
                    }
                    disableSdk("GDPR FORGET ME");

                    break;
                }
                case PUT_DATA_REGISTRY: {
                    DataItem dataItem = (DataItem) message.args[0];
                    abxContext.setListener(dataItem);
                    break;
                }
                case RUN_IN_BACKGROUND_IN_ORDER:
                case RUN_IN_BACKGROUND_WITHOUT_ORDER: {
                    Runnable command = (Runnable) message.args[0];
                    command.run();
                    break;
                }
                // The arguments are the user id, the success callback and the failure callback, in
                // that order; either callback may be null.
                case DELETE_USER_DATA_AND_STOP_SDK: {
                    Object[] args = message.args;
                    String userId = (String) args[0];
                    Runnable onSuccess = (Runnable) args[1];
                    Runnable onFailure = (Runnable) args[2];

                    // pause, gdpr유저, stop sdk 상태에서는 delete api 호출안하도록
                    boolean shouldBlockDeleteApi = ConditionUtils.isSelvedexPauseOrAllStop(dataRegistry) ||
                            ConditionUtils.isGdprForgetMe(dataRegistry, SdkController.this::requestGdprForgetMe);

                    // A blocked request reports failure at once and never reaches the delete API.
                    if (shouldBlockDeleteApi) {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                        AbxLog.d("deleteUserDataAndStopSDK is failed due to (gdpr || pause || stop)", false);
                        return;
                    }

                    ConditionUtils.refreshDeleteSyncState(dataRegistry);
                    DeleteSyncState deleteSyncState = ConditionUtils.getDeleteSyncState(dataRegistry);
                    // An already synced delete reports success without calling the delete API, and
                    // the SDK is not disabled on this path.
                    if (deleteSyncState == DeleteSyncState.DELETE_SYNCED) {
                        AbxLog.d("Delete user data already synced!", true);
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                        return;
                    }

                    // A duplicate request while one is pending returns without running either
                    // callback; only the first caller hears the outcome.
                    if (deleteInProgress) {
                        AbxLog.d("Delete API is already processing!", true);
                        return;
                    }

                    deleteInProgress = true;
                    // onComplete runs forSdkStopped after either outcome, so a failed delete still
                    // disables the SDK.
                    abxContext.deleteUserData(userId)
                            .onSuccess(empty ->  this.runOnEmptySuccess(empty, onSuccess))
                            .onFailure(failure ->  this.runOnFailure(failure, onFailure))
                            .onComplete(() -> this.forSdkStopped());

                    break;
                }

                // Mirrors the delete case with its own flag and sync state. Completion goes to
                // onRestartCompleted, which clears restartInProgress and reinitializes if the SDK
                // was disabled.
                case RESTART_SDK: {
                    Object[] args = message.args;
                    String userId = (String) args[0];
                    Runnable onSuccess = (Runnable) args[1];
                    Runnable onFailure = (Runnable) args[2];

                    boolean shouldBlockRestart = ConditionUtils.isSelvedexPauseOrAllStop(dataRegistry) ||
                            ConditionUtils.isGdprForgetMe(dataRegistry, SdkController.this::requestGdprForgetMe);

                    if (shouldBlockRestart) {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                        AbxLog.d("restartSDK is failed due to (gdpr || pause || stop)", false);
                        return;
                    }

                    ConditionUtils.refreshDeleteSyncState(dataRegistry);
                    DeleteSyncState deleteSyncState = ConditionUtils.getDeleteSyncState(dataRegistry);
                    // When the state reads INIT_RESTART_SYNCED, success is reported without
                    // calling restartSdk.
                    if (deleteSyncState == DeleteSyncState.INIT_RESTART_SYNCED) {
                        AbxLog.d("Restart already synced!", true);
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                        return;
                    }

                    if (restartInProgress) {
                        AbxLog.d("InitRestart API is already processing!", true);
                        return;
                    }

                    restartInProgress = true;
                    abxContext.restartSdk(userId)
                            .onSuccess(empty -> runOnSuccess(empty, onSuccess))
                            .onFailure(failure -> runOnError(failure, onFailure))
                            .onComplete(SdkController.this::onRestartCompleted);
                    break;
                }
                case FETCH_ACTION_HISTORY_FROM_SERVER: {
                    Object[] args = message.args;
                    String actionHistoryId = (String) args[0];
                    ActionHistoryIdType actionHistoryIdType = (ActionHistoryIdType) args[1];
                    List types = (List) args[2];
                    Completion completion = (Completion) args[3];
                    abxContext.fetchActionHistoryById(actionHistoryId, actionHistoryIdType, types, completion);
                    break;
                }
                case INSERT_PUSH_DATA: {
                    String pushData = (String) message.args[0];
                    abxContext.setUserId(pushData);
                    break;
                }
                case GET_ACTION_HISTORY: {
                    // The Integer arguments are unboxed, so a null identifier or page throws and
                    // run drops the message.
                    int userActionIdentifier = (Integer) message.args[0];
                    int page = (Integer) message.args[1];
                    List actionHistoryTypes = (List) message.args[2];
                    Completion completion = (Completion) message.args[3];
                    abxContext.fetchActionHistory(userActionIdentifier, page, actionHistoryTypes, completion);
                    break;
                }
                case GET_ALL_ACTION_HISTORY: {
                    List actionHistoryTypes = (List) message.args[0];
                    Completion completion = (Completion) message.args[1];
                    abxContext.queryActionHistory(actionHistoryTypes, completion);
                    break;
                }
                case DELETE_ACTION_HISTORY: {
                    Object[] args = message.args;
                    String token = (String) args[0];
                    String historyId = (String) args[1];
                    long timestamp = (Long) args[2];
                    Completion completion = (Completion) args[3];
                    abxContext.recordEvent(token, historyId, timestamp, completion);
                    break;
                }
                case DELETE_ALL_ACTION_HISTORY: {
                    String actionHistoryId = (String) message.args[0];
                    ActionHistoryIdType type = (ActionHistoryIdType) message.args[1];
                    Completion completion = (Completion) message.args[2];
                    abxContext.removeActionHistory(actionHistoryId, type, completion);
                    break;
                }
                case CLEAR_SYNCED_ACTION_HISTORY_IN_LOCAL_DB: {
                    Completion completion = (Completion) message.args[0];
                    abxContext.clearCache(completion);
                    break;
                }
                case CLEAR_ALL_ACTION_HISTORY_IN_LOCAL_DB: {
                    abxContext.suspend();
                    break;
                }
                case FETCH_IN_APP_MESSAGE: {
                    Completion completion = (Completion) message.args[0];
                    abxContext.resume(completion);
                    break;
                }
                case GET_ALL_IN_APP_MESSAGE: {
                    Completion completion = (Completion) message.args[0];
                    abxContext.fetchInAppMessages(completion);
                    break;
                }
                case OPEN_IN_APP_MESSAGE: {
                    String campaignId = (String) message.args[0];
                    Completion completion = (Completion) message.args[1];
                    abxContext.unregister(campaignId, completion);
                    break;
                }
                case DELETE_ALL_IN_APP_MESSAGE_DB_CONTENTS:
                    abxContext.release();
                    break;
                case GET_ATTRIBUTION_DATA: {
                    String postbackKey = (String) message.args[0];
                    // The callback is optional and is read only when a second argument exists; the
                    // controller's registry is passed along with it.
                    ResultCallback callback = message.args.length > 1 ? (ResultCallback) message.args[1] : null;
                    abxContext.startSession(postbackKey, callback, dataRegistry);
                    break;
                }
                // Every Command constant currently has a case, so this is reached only if a
                // constant is added without one; run then logs the error and drops the message.
                default:
                    throw new IllegalStateException("Unexpected value: " + message.type);
            }

            // Runs after every case that breaks; cases that return early skip it.
            abxContext.reset();
        }

        /**
         * Success path of INITIALIZE: switches to SelvedexApi, and the status string is only
         * logged.
         */
        private void postStatus(String status) {
            changeAbxContext(new SelvedexApi(sdkContext, eventSink));
            AbxLog.d(status, true);
        }


        /**
         * Failure path of INITIALIZE: the error message becomes the disable reason, so a null
         * message gives a null reason.
         */
        private void handleError(Throwable error) {
            disableSdk(error.getMessage());
            AbxLog.w(error.getMessage(), true);
        }
    }

    /**
     * Every submission triggers a drain, which is how queued work follows a newly submitted task.
     * drainQueues calls back into this method, so the calls nest once per released item.
     */
    public final void submitTask(ExecutorService executor, Task task) {
        AbxLog.d("submit()->" + task.message.type + " Thread: " + Thread.currentThread().getName(), true);
        executor.submit(task);
        drainQueues();
    }

    /**
     * Each constant has one case in Task.dispatch, submit lets five of them skip the queues once
     * initialized, and getTaskScheduler looks them up by exact name.
     */
    public enum Command {
        CHANGE_ABX_CONTEXT, INITIALIZE, REQUEST_INSTALL_REFERRER, SAVE_USER_PROPERTY, SAVE_USER_PROPERTY_WITHOUT_EVENT, CLEAR_USER_PROPERTY,
        GET_USER_ID, LOGIN, LOGOUT, LOG_EVENT, LOG_SAME_EVENT_WITH_PAGING, FLUSH_ALL_EVENTS, ON_RESUME, ON_PAUSE, DEEPLINK,
        DEEPLINK_WITH_INTENT, GDPR_FORGET_ME, PUT_DATA_REGISTRY, RUN_IN_BACKGROUND_IN_ORDER, RUN_IN_BACKGROUND_WITHOUT_ORDER,
        DELETE_USER_DATA_AND_STOP_SDK, RESTART_SDK, FETCH_ACTION_HISTORY_FROM_SERVER, INSERT_PUSH_DATA, GET_ACTION_HISTORY, GET_ALL_ACTION_HISTORY,
        DELETE_ACTION_HISTORY, DELETE_ALL_ACTION_HISTORY, CLEAR_SYNCED_ACTION_HISTORY_IN_LOCAL_DB, CLEAR_ALL_ACTION_HISTORY_IN_LOCAL_DB,
        FETCH_IN_APP_MESSAGE, GET_ALL_IN_APP_MESSAGE, OPEN_IN_APP_MESSAGE, DELETE_ALL_IN_APP_MESSAGE_DB_CONTENTS, GET_ATTRIBUTION_DATA,
    }
}
