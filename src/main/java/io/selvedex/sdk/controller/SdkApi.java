/*
 * Declares the operations an SDK controller offers: setup and teardown, lifecycle and activity
 * hooks, intent handling, event recording and sending, action history queries, in-app messages and
 * user data. Results come back in two ways. Some methods return a Result or Boolean directly,
 * while others deliver one later through a Completion. startSession alone uses a ResultCallback.
 * DisabledSdk implements all of it, failing each asynchronous request through its callback.
 */
package io.selvedex.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import callback.ResultCallback;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.SdkEvent;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.data.DataItem;

import java.util.List;

import org.json.JSONObject;

public interface SdkApi {
    /**
     * The Result holds a String on success; DisabledSdk always returns an Error from it.
     */
    Result<String> initWithContext(Context context, String accountHash, String options);

    void reset();

    void release();

    void suspend();

    void fetchInstallReferrer();

    void fetchActionHistory(int size, int index, List<String> sort, Completion<Result<List<ActionHistory>>> completion);

    void shutdown();

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);

    void handleIntent(Intent intent);

    void clearCache(Completion<Result<Empty>> completion);

    void fetchInAppMessages(Completion<Result<List<DfnInAppMessage>>> completion);

    void requestResponse(String key, Completion<Result<Response>> completion);

    void handleEvent(SdkEvent event);

    void setListener(DataItem di);

    void updateState(EventRecord record);

    /**
     * Synchronous, unlike most data methods: the outcome is the returned Result, not a Completion.
     */
    Result<Empty> deleteUserData(String userId);

    void setUserId(String customUserId);

    Result<Empty> restartSdk(String customUserId);

    /**
     * Boxed Boolean, so an implementation may return null, as DisabledSdk does.
     */
    Boolean checkReady(SdkEvent event);

    /**
     * The only method reporting through a ResultCallback instead of a Completion.
     */
    void startSession(String userKey, ResultCallback rcb, DataRegistry dr);

    void unregister(String name, Completion<Result<Empty>> completion);

    void removeActionHistory(String actionTypeHash, ActionHistoryIdType idType, Completion<Result<Empty>> completion);

    void flush();

    void recordEvent(String eventName, String uniqueId, long eventValue, Completion<Result<Empty>> completion);

    /**
     * No callback is passed, so the caller learns nothing of the outcome from this call.
     */
    void sendEvents(String eventName, String age, final List<JSONObject> params);

    void queryActionHistory(List<String> actionTypeHashList, Completion<Result<List<ActionHistory>>> completion);

    void fetchActionHistoryById(String category, ActionHistoryIdType idType, List<String> actionHashList, Completion<Result<List<ActionHistory>>> completion);

    void fetchResponse(Completion<Result<Response>> completion);

    void enable(Completion<Result<Empty>> completion);

    void resume(Completion<Result<Empty>> completion);

    void getDeviceId(Completion<Result<String>> completion);
}
