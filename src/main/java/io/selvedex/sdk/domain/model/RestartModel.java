/*
 * Builds the body of a delete, restart or initialize command and posts it to a URL formed from the
 * app key. The shorter constructor stamps the current UTC time itself.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.eventqueue.IRequestModel;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to delete this device's and user's data and stop, or to start again.
 */
public class RestartModel implements IRequestModel {
    public enum Type {
        DELETE,
        RESTART,
        INITIALIZE
    }

    public final DeviceIds deviceIds;
    public final String userId;
    public final Type type;
    public final String eventDatetime;
    public final JSONObject payload;
    public final String appKey;

    public RestartModel(DeviceIds deviceIds, String userId, Type type, String eventDatetime, JSONObject payload, String appKey) {
        this.deviceIds = deviceIds;
        this.userId = userId;
        this.type = type;
        this.eventDatetime = eventDatetime;
        this.payload = payload;
        this.appKey = appKey;
    }

    /**
     * The time is taken when the model is built, not when it is sent, so a request that waits in a
     * queue keeps its creation time.
     */
    public RestartModel(DeviceIds deviceIds, String userId, Type type, JSONObject payload, String appKey) {
        this(deviceIds, userId, type, CommonUtils.getCurrentUTCInDBFormat(), payload, appKey);
    }

    @Override
    public JSONObject getJson() {
        try {
            return new JSONObject()
                    .put("type", type.name())
                    .put("device_ids", deviceIds.getJson())
                    .put("user_id", CommonUtils.replaceWithJSONNull(userId))
                    .put("event_datetime", eventDatetime)
                    .put("payload", payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getUrlString() {
        // appKey is substituted into the endpoint format on each call.
        return String.format(Endpoints.drWorksUrlFormat, appKey);
    }
}
