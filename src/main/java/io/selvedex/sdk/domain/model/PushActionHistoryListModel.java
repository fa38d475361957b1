/*
 * Holds the paging and filter values of one action-history query. It writes them, together with
 * the common block, as the body posted to the action-history list endpoint.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.eventqueue.IRequestModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A request for the action histories the server holds for the device or the user, by type.
 */
public class PushActionHistoryListModel implements IRequestModel {
    public final CommonInfo commonInfo;
    public final List<String> types;
    public final int pageCount;
    public final int totalCount;
    public final long offset;
    public final long lastServerTimestamp;
    public final boolean unreadOnly;
    public final String userId;

    public PushActionHistoryListModel(CommonInfo commonInfo, List<String> types, int pageCount, int totalCount, long offset,
                                      long lastServerTimestamp, boolean unreadOnly, String userId) {
        this.commonInfo = commonInfo;
        this.types = types;
        this.pageCount = pageCount;
        this.totalCount = totalCount;
        this.offset = offset;
        this.lastServerTimestamp = lastServerTimestamp;
        this.unreadOnly = unreadOnly;
        this.userId = userId;
    }

    @Override
    public JSONObject getJson() {
        try {
            // types becomes a JSON array in list order. The paging counts, offset and
            // lastServerTimestamp go out as numbers exactly as passed, with no range check here.
            // Only user_id gets an explicit JSON null, so its key is always present. commonInfo
            // must be non-null.
            return new JSONObject()
                    .put("common", commonInfo.getJson())
                    .put("types", new JSONArray(types))
                    .put("page_count", pageCount)
                    .put("total_count", totalCount)
                    .put("offset", offset)
                    .put("last_server_timestamp", lastServerTimestamp)
                    .put("unread_only", unreadOnly)
                    .put("user_id", userId == null ? JSONObject.NULL : userId);
        } catch (JSONException e) {
            // IRequestModel.getJson declares no checked exception, so a JSONException from
            // commonInfo or from a put is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getUrlString() {
        return Endpoints.actionHistoryListUrl;
    }
}
