package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.eventqueue.IRequestModel;

import org.json.JSONObject;

/**
 * A request whose body is already built, sent to the given URL.
 */
public class JsonRequest implements IRequestModel {
    public final JSONObject body;
    public final String url;

    public JsonRequest(JSONObject body, String url) {
        this.body = body;
        this.url = url;
    }

    @Override
    public JSONObject getJson() {
        // Returns the stored body itself, so a change the caller makes to it is seen by every
        // later call.
        return body;
    }

    @Override
    public String getUrlString() {
        return url;
    }
}
