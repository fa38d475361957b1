/*
 * Builds the request body and URL for an action history call on the server, choosing the URL by
 * whether the id belongs to a device or a user.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.eventqueue.IRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to delete the device's or the user's action history on the server: all of it, or
 * the one entry named with its time.
 */
public class ActionHistoryModel implements IRequestModel {
    public final ActionHistoryIdType idType;
    public final String appKey;
    public final String id;
    public final String historyId;
    public final long timestamp;
    public final CommonInfo commonInfo;

    public ActionHistoryModel(ActionHistoryIdType idType, String appKey, String id, String historyId, long timestamp,
                              CommonInfo commonInfo) {
        this.idType = idType;
        this.appKey = appKey;
        this.id = id;
        this.historyId = historyId;
        this.timestamp = timestamp;
        this.commonInfo = commonInfo;
    }

    @Override
    public JSONObject getJson() {
        try {
            // id_type is the enum name, ADID or USER_ID; a JSONException, for example from
            // commonInfo.getJson, is rethrown unchecked as IllegalStateException because this
            // getJson declares no exception.
            JSONObject json = new JSONObject().put("common", commonInfo.getJson()).put("id_type", idType.name());
            // Sends history_id and timestamp only together; without a history id, the timestamp is
            // not sent even if it is set.
            if (historyId != null) {
                json.put("history_id", historyId).put("timestamp", timestamp);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getUrlString() {
        // USER_ID selects the user URL format, while ADID or a null idType selects the device one;
        // both formats receive appKey first, then id.
        String format = idType == ActionHistoryIdType.USER_ID ? Endpoints.actionHistoryUserUrlFormat : Endpoints.actionHistoryDeviceUrlFormat;
        return String.format(format, appKey, id);
    }
}
