package io.selvedex.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.InstallReferrer;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.config2.ApiOptions;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.domain.model.SdkEvent;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.identifier.ComponentStarter;
import io.selvedex.sdk.identifier.DeviceSource;
import io.selvedex.sdk.task.DelayedAction;
import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.exception.NotSupportedException;

import java.util.HashMap;
import java.util.List;

import auth.AuthRequest;
import errors.ErrorCode;
import messages.Messages;
import callback.ResultCallback;
import io.selvedex.sdk.condition.ConditionFlag;

import org.json.JSONObject;

import static io.selvedex.sdk.utils.CommonUtils.isNullOrEmpty;
import static io.selvedex.sdk.utils.CommonUtils.notNull;
import static java.lang.String.format;

/**
 * SDK state used before initialization has finished. Apart from initWithContext and
 * fetchInstallReferrer, calls either do nothing or are refused. Refused calls either return an
 * Error, or hand an Error to the completion and then throw NotSupportedException.
 */
public class InitializingState implements SdkApi {

    /**
     * Korean log message with two %s slots, filled as (state name, command name). It says the
     * command cannot run in the current state and the call is ignored.
     */
    private static final String RES_IS_RESET = "현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.";
    private static final String NAME_INIT_STATE = "InitializingABXContext";

    public SdkContext sdkContext;
    public ApiOptions preferences;

    public InitializingState(SdkContext sdkContext, ApiOptions preferences) {
        this.sdkContext = sdkContext;
        this.preferences = preferences;
    }

    @Override
    public Result<String> initWithContext(Context context, String AppKey, String SecretKey) {
        AbxLog.d("Trying to initialize Selvedex Remastered SDK",true);
        AbxLog.d("SDK Version :: 2.4.0.3" ,true);

        // The checks run in a fixed order: SDK context, credentials, disabled flag. Each check
        // stops the method before any of the later work starts.
        if (sdkContext == null) {
            return Error.of("InitializngABXContext.initialize is called before startcontroller");
        }

        sdkContext.context = context;
        // On success, validateCredentials has already sent the auth request. So when this returns
        // false, nothing was sent and initTracker.begin never runs.
        if(!validateCredentials(AppKey, SecretKey)) {
            return Error.of("Error occurred while processing appKey / secretKey.");
        }
        sdkContext.initTracker.begin();

        boolean disabled;
        DataRegistry registry = sdkContext.dataRegistry;
        // A user being restored is checked with ConditionFlag(6). Otherwise the check is built
        // from a DelayedAction over the preferences, so the two paths may disagree for the same
        // registry.
        if(((SdkController) sdkContext.settingsProvider).shouldRestoreUser()) {
            disabled = ConditionUtils.isSdkDisabled(registry,new ConditionFlag(6));
        } else {
            DelayedAction delayedAction = new DelayedAction(preferences);
            disabled = ConditionUtils.isSdkDisabled(registry, delayedAction);
        }

        // Returns after the auth request has been sent and initTracker.begin has run. That work is
        // not undone here.
        if(disabled){
            return Error.of("Selvedex Disabled");
        }

        // A failure anywhere in this block is logged and returned as an Error.
        try {
            ComponentStarter probe = sdkContext.componentStarter;
            DeviceSource source = sdkContext.deviceSource;
            // The provider must start before the device source is prepared and loaded.
            // InitListener gets the same source object so it can read the loaded values.
            probe.start();
            AbxLog.d("프로바이더 초기화에 성공했습니다.-" + ComponentStarter.class.getName(), true);
            source.prepare();
            source.load(new InitListener(this, source));
        } catch (Exception e) {
            AbxLog.e("컴포넌트를 만들지 못했습니다.", e, true);
            return Error.of(e);
        }
        return Success.of("Result of initializing Selvedex SDK : Success");
    }

    @Override
    public void reset() {
    }

    @Override
    public Boolean checkReady(SdkEvent event) {
        // Returns null rather than true or false, so callers unboxing the result will get a
        // NullPointerException.
        return null;
    }

    public static void clearState() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void handleIntent(Intent intent) {
        throw new NotSupportedException();
    }

    @Override
    public void shutdown() {
        throw new NotSupportedException();
    }

    @Override
    public void fetchInAppMessages(Completion<Result<List<DfnInAppMessage>>> completion) {
        // The completion receives the Error before the exception is thrown. Code catching
        // NotSupportedException must not also report the failure a second time.
        if (notNull(completion)) {
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "getAllInAppMessage")));
        }
        throw new NotSupportedException();
    }

    @Override
    public void startSession(String sessionId, ResultCallback callback, DataRegistry dataRegistry) {
        if (notNull(callback)) {
            ErrorCode errorCode = ErrorCode.UNKNOWN_ERROR;
            ErrorCode fallbackErrorCode = ErrorCode.UNKNOWN_ERROR;
            callback.onFailure(errorCode, errorCode.message());
        }
        throw new NotSupportedException();
    }

    @Override
    public void recordEvent(String eventId, String sessionId, long seq, Completion<Result<Empty>> completion) {
        if (notNull(completion)) {
            // The command names in these messages do not match the method that builds them. Search
            // by the message text, not the method name.
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "deleteActionHistory")));
        }
        throw new NotSupportedException();
    }

    @Override
    public void suspend() {
        throw new NotSupportedException();
    }

    @Override
    public void resume(Completion<Result<Empty>> completion) {
        if (notNull(completion)) {
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "flushAllEvents")));
        }
        throw new NotSupportedException();
    }

    @Override
    public void removeActionHistory(String from, ActionHistoryIdType operation, Completion<Result<Empty>> completion) {
        if (notNull(completion)) {
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "deleteAllActionHistory")));
        }
        throw new NotSupportedException();
    }

    @Override
    public void clearCache(Completion<Result<Empty>> completion) {
        if (notNull(completion)) {
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "fetchInAppMessage")));
        }
        throw new NotSupportedException();
    }

    @Override
    public void unregister(String p, Completion<Result<Empty>> completion) {
        if (notNull(completion)) {
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "openInAppMessage")));
        }
        throw new NotSupportedException();
    }

    @Override
    public void enable(Completion<Result<Empty>> completion) {
        if (notNull(completion)) {
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "clearSyncedActionHistoryInLocalDB")));
        }
        throw new NotSupportedException();
    }

    @Override
    public void setListener(DataItem dataItem) {
        throw new NotSupportedException();
    }

    @Override
    public void fetchResponse(Completion<Result<Response>> completion) {
        throw new NotSupportedException();
    }

    @Override
    public void requestResponse(String customType, Completion<Result<Response>> completion) {
        throw new NotSupportedException();
    }

    @Override
    public void release() {
        throw new NotSupportedException();
    }

    @Override
    public Result<Empty> deleteUserData(String s) {
        // Returns the Error directly instead of throwing.
        return Error.of(String.format(RES_IS_RESET, NAME_INIT_STATE, "deleteUserData"));
    }

    @Override
    public void getDeviceId(Completion<Result<String>> completion) {
        // The only completion-based method here that does not throw after handing over the Error.
        if (notNull(completion)) {
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "getUserId")));
        }
    }

    @Override
    public void setUserId(String userId) {
        throw new NotSupportedException();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        throw new NotSupportedException();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        throw new NotSupportedException();
    }

    @Override
    public void handleEvent(SdkEvent event) {
    }

    @Override
    public void updateState(EventRecord record) {
    }

    @Override
    public void fetchActionHistory(int sort, int direction, List<String> typeList, Completion<Result<List<ActionHistory>>> completion) {
        if (notNull(completion)) {
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "getActionHistory")));
        }
        throw new NotSupportedException();
    }

    @Override
    public void fetchActionHistoryById(String from, ActionHistoryIdType type, List<String> typeList, Completion<Result<List<ActionHistory>>> completion) {
        if (notNull(completion)) {
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "fetchActionHistoryFromServer")));
        }
        throw new NotSupportedException();
    }

    @Override
    public void queryActionHistory(List<String> typeList, Completion<Result<List<ActionHistory>>> completion) {
        if (notNull(completion)) {
            completion.handle(Error.of(format(RES_IS_RESET, NAME_INIT_STATE, "getAllActionHistory")));
        }
        throw new NotSupportedException();
    }

    @Override
    public void fetchInstallReferrer() {
        InstallReferrer referrer = new InstallReferrer(sdkContext.context, sdkContext);
        // The queue gate closes until the referrer step completes.
        if (referrer.isReferrerMissing()) {
            referrer.sendReferrerCompleted(false);
            // When the referrer arrives, the source is closed first and then the state
            // controller's queues are drained.
            referrer.fetchReferrer(new InstallReferrer.InstallReferrerListener() {
                @Override
                public void onReferrerReady(HashMap<String, Object> map, InstallReferrer source) {
                    AbxLog.d("getInstallReferrer success: " + map.toString(), true);
                    source.disconnect();
                    ((SdkController) sdkContext.settingsProvider).drainQueues();
                }
            });
        }
    }

    @Override
    public void sendEvents(String type, String from, List<JSONObject> events) {
    }

    /**
     * Stores both keys under the "Initializing" tag with the fixed argument 5 and false.
     */
    public static void addKeyValidations(String s1, String s2, DataRegistry registry) {
        registry.putUnit(new DataItem(DataKey.STRING_APPKEY, s1, 5, "Initializing", false));
        registry.putUnit(new DataItem(DataKey.STRING_SECRETKEY, s2, 5, "Initializing", false));
    }

    /**
     * Checks that AppKey and SecretKey are both 22-character strings and,
     * if so, requests server authentication with them.
     */
    public final boolean validateCredentials(String AppKey, String SecretKey) {
        String failReason;

        // Each key must be non-null, non-empty and exactly 22 characters long. The AppKey is
        // checked first, so when both are bad only the AppKey failure is logged.
        if (isNullOrEmpty(AppKey) || AppKey.length() != 22) {
            failReason = "AppKey가 길이 22의 문자열이 아닙니다.";
        } else if (isNullOrEmpty(SecretKey) || SecretKey.length() != 22) {
            failReason = "SecretKey가 길이 22의 문자열이 아닙니다.";
        } else {
            AbxLog.d("Both AppKey and SecretKey are valid", true);
            // Message kind 9 uses the SDK context as both of its first two arguments. The
            // AuthRequest starts at 0.
            Messages.create(sdkContext, sdkContext, 9).ifPresent(new AuthRequest(0, AppKey, SecretKey));
            return true;
        }
        AbxLog.e(failReason, true);
        return false;
    }

    @Override
    public Result<Empty> restartSdk(String s) {
        return Error.of(String.format(RES_IS_RESET, NAME_INIT_STATE, "restartSDK"));
    }

}
