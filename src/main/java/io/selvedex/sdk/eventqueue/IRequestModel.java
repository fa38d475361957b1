package io.selvedex.sdk.eventqueue;

import org.json.JSONObject;

/**
 * A request body and the URL it is posted to.
 */
public interface IRequestModel {
    /**
     * Declares no checked exception, so the implementations rethrow JSONException unchecked.
     */
    JSONObject getJson();

    String getUrlString();
}
