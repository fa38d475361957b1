/*
 * Carries the fields of one erasure request and writes them as the body posted to the GDPR
 * endpoint. It implements IRequestModel, so the event queue can send it like any other request.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.eventqueue.IRequestModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OpenGDPR erasure request for this device.
 */
public class ErasureRequest implements IRequestModel {
    public final String requestId;
    public final String requestType;
    public final String submittedTime;
    public final JSONArray identities;
    public final String apiVersion;
    public final String statusCallbackUrl;
    public final JSONObject extensions;

    public ErasureRequest(String requestId, String requestType, String submittedTime, JSONArray identities, String apiVersion,
                          String statusCallbackUrl, JSONObject extensions) {
        this.requestId = requestId;
        this.requestType = requestType;
        this.submittedTime = submittedTime;
        this.identities = identities;
        this.apiVersion = apiVersion;
        this.statusCallbackUrl = statusCallbackUrl;
        this.extensions = extensions;
    }

    /**
     * IRequestModel.getJson declares no checked exception, so a JSONException is rethrown
     * unchecked. The single callback URL is wrapped in a one-element array under
     * status_callback_urls. Identities and extensions are put as given, so a null there drops the
     * key instead of sending JSON null.
     */
    @Override
    public JSONObject getJson() {
        try {
            return new JSONObject()
                    .put("subject_request_id", requestId)
                    .put("subject_request_type", requestType)
                    .put("submitted_time", submittedTime)
                    .put("subject_identities", identities)
                    .put("api_version", apiVersion)
                    .put("status_callback_urls", new JSONArray().put(statusCallbackUrl))
                    .put("extensions", extensions);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getUrlString() {
        // The URL is read from Endpoints on each call rather than stored, so every instance uses
        // the value current at send time.
        return Endpoints.gdprRequestUrl;
    }
}
