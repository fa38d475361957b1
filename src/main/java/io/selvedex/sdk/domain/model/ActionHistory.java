/*
 * An immutable action history entry; fromJSONObject builds one from a server JSON item and falls
 * back on defaults where keys are missing.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONObject;

/**
 * One action history entry: a push received, an in-app message shown, and the like.
 */
public class ActionHistory {
    public final String historyId;
    public final String actionType;
    public final String contents;
    public final long timestamp;
    public final String groupCode;
    public final boolean isServerSynced;
    public final boolean isRead;

    public ActionHistory(String historyId, String actionType, String contents, long timestamp, String groupCode,
                         boolean isServerSynced, boolean isRead) {
        this.historyId = historyId;
        this.actionType = actionType;
        this.contents = contents;
        this.timestamp = timestamp;
        this.groupCode = groupCode;
        this.isServerSynced = isServerSynced;
        this.isRead = isRead;
    }

    /** An entry as the server lists it. */
    public static ActionHistory fromJSONObject(JSONObject json, boolean isServerSynced) {
        // contents arrives as a nested object and is stored as its JSON text; if the key is
        // missing or is not an object, contents is null.
        JSONObject contents = json.optJSONObject("contents");
        // A missing id or type gives an empty string, a missing timestamp gives 0 and a missing
        // is_read gives false; a missing action_group gives null because null is passed as the
        // fallback.
        return new ActionHistory(json.optString("id"), json.optString("type"), contents == null ? null : contents.toString(),
                json.optLong("timestamp"), json.optString("action_group", null), isServerSynced, json.optBoolean("is_read"));
    }
}
