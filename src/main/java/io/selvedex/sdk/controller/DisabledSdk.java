/*
 * Implements every SdkApi operation for an SDK that has been switched off. Most methods only log
 * one fixed warning. Methods that take a Completion or ResultCallback first hand it a failure when
 * one is given, so asynchronous callers still get an answer. Delete and restart requests are still
 * forwarded to the options object, which must be a RepositoryImpl at runtime. fetchInstallReferrer
 * still fetches a missing install referrer and drains the controller's queues when it arrives,
 * using the context and options stored by the constructor.
 */
package io.selvedex.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import callback.ResultCallback;
import errors.ErrorCode;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.config2.ApiOptions;
import io.selvedex.sdk.core.InstallReferrer;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.data2.RepositoryImpl;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.SdkEvent;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DisabledSdk implements SdkApi {

    /**
     * Serves as both the logged warning and the Error.of message, so every rejection from this
     * class carries the same text.
     */
    private static final String DISABLED_METHOD = "Disabled된 ABX SDK의 Method가 호출되었습니다.";

    /**
     * Declared as ApiOptions but cast to RepositoryImpl by deleteUserData and restartSdk, so any
     * other ApiOptions here makes those two calls throw ClassCastException.
     */
    public final ApiOptions storage;
    /**
     * Read only when fetchInstallReferrer runs, which uses both its context and its
     * settingsProvider; because it is public and not final, whatever it holds at that moment is
     * what gets used.
     */
    public       SdkContext sdkContext;

    /**
     * Nothing is checked here: a null sdkContext fails only later, with a NullPointerException
     * inside fetchInstallReferrer.
     */
    public DisabledSdk(String reason, SdkContext sdkContext, ApiOptions options) {
        AbxLog.d("ABX SDK가 Disabled 되었습니다. 이유는 = " + reason, true);
        this.sdkContext = sdkContext;
        storage = options;
    }

    /**
     * Reports failure through the returned Result instead of throwing, and keeps none of the given
     * context, account hash or options.
     */
    @Override
    public Result<String> initWithContext(Context context, String accountHash, String options) {
        AbxLog.w(DISABLED_METHOD, true);
        return Error.of(DISABLED_METHOD);
    }

    /**
     * One of the few methods that still does work while disabled; the repository's Result is
     * returned unchanged, so success or failure is decided there.
     */
    @Override
    public Result<Empty> deleteUserData(String userId) {
        AbxLog.d("Delete user data api called!", true);
        return ((RepositoryImpl) storage).deleteUserData(userId);
    }

    /**
     * Like deleteUserData, forwards to the repository and returns its Result as is.
     */
    @Override
    public Result<Empty> restartSdk(String customUserId) {
        AbxLog.d("Restart SDK api called!", true);
        return ((RepositoryImpl) storage).requestRestart(customUserId);
    }

    @Override
    public void release() {
        AbxLog.w(DISABLED_METHOD, false);
    }

    @Override
    public void suspend() {
        AbxLog.w(DISABLED_METHOD, false);
    }

    /**
     * Still reads the install referrer while disabled.
     */
    @Override
    public void fetchInstallReferrer() {
        // The same SdkContext supplies both arguments: its Android context and the SDK context
        // itself.
        InstallReferrer installReferrer = new InstallReferrer(this.sdkContext.context, this.sdkContext);

        // When the referrer is already present nothing is fetched and the method falls through to
        // the warning.
        if (installReferrer.isReferrerMissing()) {
            // The queue gate closes until the referrer step completes.
            installReferrer.sendReferrerCompleted(false);

            // 리스너 등록
            InstallReferrer.InstallReferrerListener listener = new InstallReferrer.InstallReferrerListener() {
                // Runs once the referrer data is ready; installRefInfo must not be null, since its
                // toString is called for the log line.
                @Override
                public void onReferrerReady(HashMap<String, Object> installRefInfo, InstallReferrer referrer) {
                    AbxLog.d("getInstallReferrer success: " + installRefInfo.toString(), true);
                    // The referrer connection is closed first, then the controller's queues are
                    // drained. The SDK context's settings provider must be an SdkController or the
                    // cast throws.
                    referrer.disconnect();
                    ((SdkController) sdkContext.settingsProvider).drainQueues();
                }
            };

            // Queue draining happens only inside the listener, never on this calling path.
            installReferrer.fetchReferrer(listener);
        }
        // Logged on both branches, including right after a fetch was started.
        AbxLog.w(DISABLED_METHOD, true);
    }

    @Override
    public void reset() {
        AbxLog.w(DISABLED_METHOD, false);
    }

    /**
     * Returns null rather than a Boolean value, so a caller that unboxes the result to boolean
     * gets a NullPointerException.
     */
    @Override
    public Boolean checkReady(SdkEvent event) {
        AbxLog.w(DISABLED_METHOD, true);
        return null;
    }

    @Override
    public void shutdown() {
        AbxLog.w(DISABLED_METHOD, false);
    }

    /**
     * The completion is optional; when present it is called directly on the calling thread, before
     * the warning is logged, with an Error carrying DISABLED_METHOD.
     */
    @Override
    public void enable(Completion<Result<Empty>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, false);
    }

    @Override
    public void resume(Completion<Result<Empty>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, true);
    }

    @Override
    public void getDeviceId(Completion<Result<String>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, true);
    }

    /**
     * size, index and sort are ignored and no history is read.
     */
    @Override
    public void fetchActionHistory(int size, int index, List<String> sort, Completion<Result<List<ActionHistory>>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, false);
    }

    /**
     * With no callback, the caller sees no failure from this call, only the log entry.
     */
    @Override
    public void flush() {
        AbxLog.w(DISABLED_METHOD, true);
    }

    @Override
    public void fetchResponse(Completion<Result<Response>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AbxLog.w(DISABLED_METHOD, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AbxLog.w(DISABLED_METHOD, false);
    }

    @Override
    public void handleIntent(Intent intent) {
        AbxLog.w(DISABLED_METHOD, false);
    }

    @Override
    public void clearCache(Completion<Result<Empty>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, false);
    }

    @Override
    public void fetchInAppMessages(Completion<Result<List<DfnInAppMessage>>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, false);
    }

    @Override
    public void requestResponse(String key, Completion<Result<Response>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, true);
    }

    /**
     * The event is dropped; nothing is queued or sent.
     */
    @Override
    public void handleEvent(SdkEvent event) {
        AbxLog.w(DISABLED_METHOD, true);
    }

    @Override
    public void setListener(DataItem di) {
        AbxLog.w(DISABLED_METHOD, false);
    }

    /**
     * record is ignored and no state changes.
     */
    @Override
    public void updateState(EventRecord record) {
        AbxLog.w(DISABLED_METHOD, true);
    }

    @Override
    public void setUserId(String customUserId) {
        AbxLog.w(DISABLED_METHOD, false);
    }

    /**
     * Unlike the Completion methods, failure goes through rcb.onFailure with UNKNOWN_ERROR and
     * that code's own message, not DISABLED_METHOD; uk and dr are ignored.
     */
    @Override
    public void startSession(String uk, ResultCallback rcb, DataRegistry dr) {
        if (CommonUtils.notNull(rcb)) {
            ErrorCode errorCode = ErrorCode.UNKNOWN_ERROR;
            ErrorCode detailCode = ErrorCode.UNKNOWN_ERROR;
            rcb.onFailure(errorCode, errorCode.message());
        }
        AbxLog.w(DISABLED_METHOD, false);
    }

    @Override
    public void unregister(String key, Completion<Result<Empty>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, false);
    }

    @Override
    public void removeActionHistory(String logId, ActionHistoryIdType idType, Completion<Result<Empty>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, false);
    }

    @Override
    public void fetchActionHistoryById(String key, ActionHistoryIdType idType, List<String> logId, Completion<Result<List<ActionHistory>>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, false);
    }

    /**
     * Nothing is recorded; eventName, appLogId and timestamp are dropped before the completion
     * gets its Error.
     */
    @Override
    public void recordEvent(String eventName, String appLogId, long timestamp, Completion<Result<Empty>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, false);
    }

    /**
     * Without a completion, the dropped params give the caller no failure signal beyond the log.
     */
    @Override
    public void sendEvents(String eventId, String eventName, List<JSONObject> params) {
        AbxLog.w(DISABLED_METHOD, true);
    }

    /**
     * Same pattern as the other history queries: an optional completion gets an Error and no
     * lookup runs.
     */
    @Override
    public void queryActionHistory(List<String> actionTypeHashList, Completion<Result<List<ActionHistory>>> completion) {
        if (CommonUtils.notNull(completion)) {
            completion.handle(Error.of(DISABLED_METHOD));
        }
        AbxLog.w(DISABLED_METHOD, false);
    }
}
