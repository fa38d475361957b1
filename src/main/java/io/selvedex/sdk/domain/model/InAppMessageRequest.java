/*
 * Writes a campaign request for the IRequestModel queue: the common block, the held checksum and
 * the user id, plus the messages and display types as given.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.eventqueue.IRequestModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for the app's in-app message campaigns, with the checksum of those already held.
 */
public class InAppMessageRequest implements IRequestModel {
    public final CommonInfo commonInfo;
    public final String checksum;
    public final String userId;
    public final JSONArray messages;
    public final JSONObject displayTypes;

    public InAppMessageRequest(CommonInfo commonInfo, String checksum, String userId, JSONArray messages, JSONObject displayTypes) {
        this.commonInfo = commonInfo;
        this.checksum = checksum;
        this.userId = userId;
        this.messages = messages;
        this.displayTypes = displayTypes;
    }

    @Override
    public JSONObject getJson() {
        try {
            // checksum and user_id are written as an explicit JSON null when absent, so both keys
            // are always present. A null messages or displayTypes removes its key instead.
            // commonInfo must be non-null, and any JSONException is rethrown unchecked.
            return new JSONObject()
                    .put("common", commonInfo.getJson())
                    .put("checksum", checksum == null ? JSONObject.NULL : checksum)
                    .put("user_id", userId == null ? JSONObject.NULL : userId)
                    .put("messages", messages)
                    .put("display_types", displayTypes);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getUrlString() {
        return Endpoints.inAppMessageCampaignsUrl;
    }
}
