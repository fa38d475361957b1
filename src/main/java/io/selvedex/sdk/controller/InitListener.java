/*
 * Runs when the device source finishes loading. First it asks the event blocker for the app
 * config. Then it builds a body that holds the common info under "common" and sends it
 * asynchronously to the ids URL, where a DfnIdCallback made from the API options handles the
 * reply. If the JSON cannot be built, the config request has already gone out, but no ids request
 * is sent.
 */
package io.selvedex.sdk.controller;

import io.selvedex.sdk.builder.CommonInfoBuilder;
import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data2.DfnIdCallback;
import io.selvedex.sdk.domain.model.JsonRequest;
import io.selvedex.sdk.identifier.DeviceSource;
import io.selvedex.sdk.network.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Once initialization has loaded the device's ids, fetches the app's remote config and asks the
 * ids server for the device's DFN id.
 */
public class InitListener extends ProviderInitializer {
    public final InitializingState state;

    public InitListener(InitializingState state, DeviceSource source) {
        super(source);
        this.state = state;
    }

    @Override
    public void onLoaded() {
        SdkContext context = state.sdkContext;
        context.getEventBlocker().requestAppConfig();
        JSONObject body;
        try {
            body = new JSONObject().put("common",
                    new CommonInfoBuilder(context.dataRegistry, context.context, context.deviceSource).buildCommonInfo().getJson());
        } catch (JSONException e) {
            return;
        }
        new AsyncTask<>(new DfnIdCallback(context.apiOptions), context.dataRegistry).execute(context.getApi().toRequest(new JsonRequest(body, Endpoints.idsUrl)), false);
    }
}
