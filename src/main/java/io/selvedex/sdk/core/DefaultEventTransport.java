/*
 * Sends each package on its own new thread named "selvedex-events", so sendPackage returns at once
 * and the completion runs on that thread. The body combines common info built at send time, each
 * event model's JSON in the package's order, and the package id. The URL is the bulk format filled
 * with the app key stored in the registry.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.builder.CommonInfoBuilder;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.CommonInfo;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.JsonRequest;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.eventqueue.EventPackage;
import io.selvedex.sdk.network.AsyncTask;
import io.selvedex.sdk.network.EventDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a package to the bulk event URL as {"common":..., "evts":[...], "package_id":...}. A
 * failed package goes back to the unsent store when the completion is a FlushCompletion.
 */
public class DefaultEventTransport implements EventTransport {
    public final DataRegistry registry;
    public final CommonInfoBuilder commonInfoBuilder;
    public final EventDispatcher api;

    public DefaultEventTransport(DataRegistry registry, CommonInfoBuilder commonInfoBuilder, EventDispatcher api) {
        this.registry = registry;
        this.commonInfoBuilder = commonInfoBuilder;
        this.api = api;
    }

    /**
     * This is called once per package, at send time, not when the transport is constructed.
     */
    public CommonInfo getCommonInfo() {
        return commonInfoBuilder.buildCommonInfo();
    }

    @Override
    public void sendPackage(EventPackage eventPackage, Completion<Result<Response>> completion) {
        new Thread(() -> {
            Result<Response> result;
            try {
                JSONArray events = new JSONArray();
                for (EventModel model : eventPackage.eventModels) {
                    events.put(model.getJson());
                }
                JSONObject body = new JSONObject()
                        .put("common", getCommonInfo().getJson())
                        .put("evts", events)
                        .put("package_id", eventPackage.packageId);
                String url = String.format(Endpoints.bulkEventUrlFormat, registry.getString(DataKey.STRING_APPKEY, null));
                result = new AsyncTask<Response>().execute(api.toRequest(new JsonRequest(body, url)));
            } catch (JSONException e) {
                result = io.selvedex.sdk.domain.model.Error.of(e);
            }
            if (!result.isSucceeded()) {
                AbxLog.w("Sending events failed: " + result, true);
                // keep runs before handle, so the package has already been kept back by the time
                // the completion learns of the failure.
                if (completion instanceof FlushCompletion) {
                    ((FlushCompletion) completion).keep(eventPackage);
                }
            }
            // This line is reached on both success and failure, after the failure has been logged.
            completion.handle(result);
        }, "selvedex-events").start();
    }
}
